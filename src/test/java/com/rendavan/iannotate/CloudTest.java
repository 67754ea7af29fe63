/*
 * Tests the app's cloud storage connections against local servers. After signing in and opening a
 * workspace, each test reaches AddNewFileActivity and connects a service by answering its sign-in
 * activity with a token from the cloud server. It then browses the connection in
 * CloudFileBrowserActivity and imports a file, or renames and removes the connection. Static
 * helpers carry the shared steps: connect, click, runServices, tap and inPopup. Singletons are
 * cleared before each test, and Workspaces.reset runs after it.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.host.Servers;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.util.StorageOption;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.cloud.BoxWebService;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.cloud.DriveClient;
import com.rendavan.iannotate.cloud.DropboxManager;
import com.rendavan.iannotate.cloud.OneDriveClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.app.IntentService;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.robolectric.Robolectric;
import android.view.View;
import java.util.List;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /** The cloud clients and the browse state are singletons that keep the first context given: forget them between tests. */
    @Before
    public void forgetClouds() {
        // Nulls the static instance field of each listed class, cloud clients and AppState alike,
        // before every test, the first one included.
        for (Class<?> c : new Class<?>[] {CloudManager.class, DropboxManager.class, DriveClient.class, OneDriveClient.class, BoxWebService.class, AppState.class})
            ReflectionHelpers.setStaticField(c, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when the test failed, so the next test starts with no leftover servers or
        // workspaces.
        Workspaces.reset();
    }

    /** A view in the newest popup window of the activity. */
    static <T extends View> T inPopup(Activity a, int id) {
        // The shadow window manager lists the windows it has added in order, so the last entry is
        // taken as the newest popup. The caller must have just opened the popup.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        return views.get(views.size() - 1).findViewById(id);
    }

    /** Waits for a row showing the text in the list, and clicks it (the text's parent takes the clicks). */
    static void click(RecyclerView list, String text) {
        ArrayList<View> found = new ArrayList<>();
        AppFixture.await(() -> {
            // Measures and lays out the list at 720 x 1280 on every poll, so rows the adapter has
            // just gained become child views that findViewsWithText can see.
            list.measure(0, 0);
            list.layout(0, 0, 720, 1280);
            // findViewsWithText appends to found, so matches may repeat across polls. Only the
            // first match is used.
            list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        ((View) found.get(0).getParent()).performClick();
        // Idles once so the work the click posted has run before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a blank one-page PDF in memory with PDFBox, used as every cloud file's content.
     * Try-with-resources closes both the document and the stream.
     */
    static byte[] pdf() throws Exception {
        try (PDDocument d = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            d.addPage(new PDPage());
            d.save(out);
            return out.toByteArray();
        }
    }

    /** Runs the services the app started, as Android would (each an IntentService); the store's billing service, bound by action, runs in the store. */
    @SuppressWarnings("unchecked")
    static void runServices(Activity a) throws Exception {
        // Drains the activity's queue of started services until getNextStartedService returns
        // null. Each intent with an explicit component is built as that IntentService and given
        // startCommand with flags 0 and start id 1.
        for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; )
            if (i.getComponent() != null)
                Robolectric.buildIntentService((Class<IntentService>) Class.forName(i.getComponent().getClassName()), i).create().startCommand(0, 1);
    }

    /** A finger down and up at (x, y) in the view. */
    static void tap(View v, float x, float y) {
        // Both events use time 0 and the same point, so the view sees a press and release with no
        // movement.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Service keys for the cloud server, in the order of the popup's tabs: connect uses
     * SERVICES[n] for tab n.
     */
    static final String[] SERVICES = {"dropbox", "gdrive", "box", "skydrive"};

    /** Adds cloud n of the "add cloud" popup; its sign-in page is answered as the service would. */
    static void connect(AddNewFileActivity add, int n) {
        // One result key per tab, in tab order, under which each sign-in result carries its token.
        String[] extras = {"extra drobbox accesstoken", "GDRefreshToken", "GDRefreshToken", "OneDriveRefreshToken"};
        // The activity each tab must start. The assertion below fails at once if the tab order
        // changes.
        Class<?>[] pages = {DropboxAuthenticationActivity.class, GDAuthenticationActivity.class, BoxAuthenticationActivity.class, OneDriveAuthenticationActivity.class};
        add.findViewById(R.id.add_cloud_textView).performClick();
        ViewGroup tabs = inPopup(add, R.id.scroller);
        // Child n of the popup's scroller is service n's tab. Tapping it starts that service's
        // sign-in activity for a result.
        tabs.getChildAt(n).performClick();
        Intent auth = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(pages[n].getName(), auth.getComponent().getClassName());
        RefreshTokenResponse token = new RefreshTokenResponse();
        token.setRefreshToken(Servers.cloud.token(SERVICES[n], "jo@example.com"));
        // Dropbox (n = 0) gets the bare token string. OneDrive (n = 3) goes through its real
        // sign-in page. Drive and Box (n = 1, 2) get the whole RefreshTokenResponse, so n = 2 puts
        // the response under "GDRefreshToken".
        Intent result = n == 0 ? new Intent().putExtra(extras[n], token.getRefreshToken()) : n == 3 ? signInToOneDrive(auth) : new Intent().putExtra(extras[n], token);
        // Counted before the result is delivered. With two remotes already stored, the wait below
        // needs three, which proves this connection reached the account server.
        int remotes = Servers.accounts.remotes("jo@example.com").size() + 1;
        shadowOf(add).receiveResult(auth, Activity.RESULT_OK, result);
        AppFixture.await(() -> Servers.accounts.remotes("jo@example.com").size() == remotes);
    }

    /** OneDrive's sign-in page: it sends the browser back to the address the app asked for, with a code; returns the page's result. */
    static Intent signInToOneDrive(Intent auth) {
        OneDriveAuthenticationActivity page = Robolectric.buildActivity(OneDriveAuthenticationActivity.class, auth).setup().get();
        // Reads the redirect_uri query parameter from the URL that the page's WebView last loaded.
        String back = android.net.Uri.parse(shadowOf(page.webView).getLastLoadedUrl()).getQueryParameter("redirect_uri");
        // Calls the page's WebViewClient.onPageStarted with that address plus a code from the
        // cloud server, as a redirected browser would.
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, back + "?code=" + Servers.cloud.code("skydrive", "jo@example.com"), null);
        // The page finishing marks its result as set, so the result intent is read only after this
        // wait.
        AppFixture.await(page::isFinishing);
        return shadowOf(page).getResultIntent();
    }

    /** From "add document", connect each cloud as its sign-in page would, browse it, and import a PDF from it,
     * refreshing an expired access token on the way. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void connectBrowseAndImportFromEachCloud() throws Exception {
        DocumentBrowserActivity home = (DocumentBrowserActivity) AppFixture.signIn("jo@example.com", "secret1");
        // Opens a workspace named Trip. home.currentSession is set asynchronously, hence the wait
        // that follows.
        home.getAppInstance().getAppData().containers.openSession("Trip", null);
        AppFixture.await(() -> home.currentSession != null);
        for (int n = 0; n < 4; n++) {
            // A touch at (4, 20) inside the add-file layout starts AddNewFileActivity.
            tap(home.findViewById(R.id.add_file_root_layout), 4, 20);
            AddNewFileActivity add = AppFixture.next(AddNewFileActivity.class);
            connect(add, n);
            // After cloud n is added there are n + 1 remotes, and the grid holds one item more
            // than that. For example, after the second cloud (n = 1), the grid holds 3 items.
            int remotes = n + 1;
            android.widget.GridView grid = add.findViewById(R.id.cloud_connections_gridView);
            AppFixture.await(() -> grid.getCount() == remotes + 1);
            // 500 ms after the screen opens it asks for the connections and stores them: let that end before browsing
            ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Waits until no dialog is showing; a run in which no dialog was ever shown counts as
            // none.
            AppFixture.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() == null || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            // Docs/planN.pdf is put on the cloud only after the connection exists, for the service
            // of this round.
            Servers.cloud.put(SERVICES[n], "jo@example.com", "Docs/plan" + n + ".pdf", pdf());
            if (n == 0) // a folder of three files shows three rows
                for (String f : new String[] {"Docs/atlas.pdf", "Docs/zoo.pdf"})
                    Servers.cloud.put(SERVICES[n], "jo@example.com", f, pdf());
            // The test relies on the account server listing remotes in the order they were added,
            // so index n is the connection just made. Its name picks the grid cell to click.
            String name = (String) Servers.accounts.remotes("jo@example.com").get(n).get("name");
            for (int p = 0; p < grid.getCount(); p++)
                if (((StorageOption) grid.getItemAtPosition(p)).label.equals(name))
                    grid.performItemClick(grid.getChildAt(p), p, p);
            CloudFileBrowserActivity browser = AppFixture.next(CloudFileBrowserActivity.class);
            // Opens the Docs folder. click first waits until a row with that text exists.
            click(browser.findViewById(R.id.files_listview), "Docs");
            if (n == 0) {
                RecyclerView files = browser.findViewById(R.id.files_listview);
                // Dropbox's Docs holds three files, plan0, atlas and zoo, so three items must
                // arrive.
                AppFixture.await(() -> files.getAdapter().getItemCount() == 3);
                files.measure(0, 0);
                files.layout(0, 0, 720, 1280);
                // After a full-screen layout all three rows must be child views. requestLayout and
                // a short idle then give the screenshot a fresh layout.
                assertEquals(3, files.getChildCount());
                files.requestLayout();
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Screenshots.save(browser, "cloud_folder.png");
            }
            if (n > 0) // the access token runs out while browsing: the download refreshes it
                Servers.cloud.expireAccessTokens();
            // Tapping planN starts the download, and runServices runs the services it started. The
            // workspace must then hold n + 1 documents, the newest at index n, named plan and n
            // with no .pdf.
            click(browser.findViewById(R.id.files_listview), "plan" + n);
            runServices(browser);
            AppFixture.await(() -> home.currentSession.getAnnotations().size() == remotes);
            assertEquals("plan" + n, ((Document) home.currentSession.getAnnotations().get(n)).getName());
        }
    }

    /** "add document" left twice (as for a cloud's files) and come back to still connects a cloud. */
    @Test
    public void connectAfterLeavingAddDocumentTwice() throws Exception {
        DocumentBrowserActivity home = (DocumentBrowserActivity) AppFixture.signIn("jo@example.com", "secret1");
        home.getAppInstance().getAppData().containers.openSession("Trip", null);
        AppFixture.await(() -> home.currentSession != null);
        tap(home.findViewById(R.id.add_file_root_layout), 4, 20);
        AddNewFileActivity add = AppFixture.next(AddNewFileActivity.class);
        // Pause and resume are called directly, twice, with an idle after each, so whatever each
        // resume posts runs before the next cycle and before connecting.
        android.app.Instrumentation in = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        for (int i = 0; i < 2; i++) {
            in.callActivityOnPause(add);
            in.callActivityOnResume(add);
            ShadowLooper.idleMainLooper();
        }
        connect(add, 0);
        android.widget.GridView grid = add.findViewById(R.id.cloud_connections_gridView);
        // One connection gives two grid items, the same n + 1 rule as in the first test.
        AppFixture.await(() -> grid.getCount() == 2);
    }

    /** The connection's settings rename it, then remove it, on the account server too. */
    @Test
    public void renameAndRemoveAConnection() throws Exception {
        DocumentBrowserActivity home = (DocumentBrowserActivity) AppFixture.signIn("jo@example.com", "secret1");
        home.getAppInstance().getAppData().containers.openSession("Trip", null);
        AppFixture.await(() -> home.currentSession != null);
        tap(home.findViewById(R.id.add_file_root_layout), 4, 20);
        AddNewFileActivity add = AppFixture.next(AddNewFileActivity.class);
        connect(add, 0);
        android.widget.GridView grid = add.findViewById(R.id.cloud_connections_gridView);
        // Lays out the grid on each poll until two cells exist as children, because getChildAt(1)
        // below needs a laid-out cell.
        AppFixture.await(() -> {
            grid.measure(0, 0);
            grid.layout(0, 0, 720, 1280);
            return grid.getChildCount() == 2;
        });
        // The same icon opens a popup offering rename and delete. Rename is chosen first; the icon
        // is tapped again later for delete.
        grid.getChildAt(1).findViewById(R.id.connection_delete_icon).performClick();
        inPopup(add, R.id.rename_text).performClick();
        // Lays out again on each poll until the cell's rename view is visible.
        AppFixture.await(() -> {
            grid.layout(0, 0, 720, 1280);
            return grid.getChildAt(1).findViewById(R.id.rename_view).getVisibility() == View.VISIBLE;
        });
        ((android.widget.EditText) grid.getChildAt(1).findViewById(R.id.rename_text)).setText("Work files");
        grid.getChildAt(1).findViewById(R.id.rename_ok_btn).performClick();
        // Remote 0 is the only remote, so the account server must list it under the new name.
        AppFixture.await(() -> "Work files".equals(Servers.accounts.remotes("jo@example.com").get(0).get("name")));
        grid.getChildAt(1).findViewById(R.id.connection_delete_icon).performClick();
        inPopup(add, R.id.delete_text).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog from Workspaces.dialog() is confirmed with its positive button.
        Workspaces.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the account server and the grid must drop the connection, leaving one grid item.
        AppFixture.await(() -> Servers.accounts.remotes("jo@example.com").isEmpty() && grid.getCount() == 1);
    }
}
