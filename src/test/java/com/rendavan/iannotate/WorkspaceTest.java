/*
 * Exercises the workspace screen and its workspace drawer after a real sign-in, through the steps
 * in Workspaces. home signs in, and create opens the drawer, fills in the name dialog and waits
 * until the current session has the new name. drawer waits until the list holds as many rows as
 * there are stored workspaces. Assertions read the header text views, the pager, the drawer list,
 * toasts, the local session store and the test server's sync records. After each test,
 * Workspaces.reset clears the event bus's handler and producer maps before resetting the app
 * fixture.
 */
package com.rendavan.iannotate;

import static com.rendavan.iannotate.Workspaces.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.host.Servers;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The workspace screen (DocumentBrowserActivity) and its drawer (SessionBrowserFragment), from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorkspaceTest {
    @After
    public void tearDown() throws Exception {
        reset();
    }

    /** The header shows the workspace; the three tabs switch the pager. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openWorkspace() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Taxes");
        assertEquals("Taxes", text(b, R.id.header_workspace_name_textview));
        assertEquals(b.getString(R.string.me), text(b, R.id.header_author_name_textview));
        // A freshly created workspace has no documents, so the count reads "0 documents".
        assertEquals("0 documents", text(b, R.id.header_no_of_docs_textview));
        // The tabs map to pager pages: People is 2, Activities 1 and Documents 0.
        click(b, R.id.header_people_btn);
        assertEquals(2, b.viewPager.getCurrentItem());
        click(b, R.id.header_activities_btn);
        assertEquals(1, b.viewPager.getCurrentItem());
        click(b, R.id.header_documents_btn);
        assertEquals(0, b.viewPager.getCurrentItem());
        // Draws frames until the drawer has fully slid shut, so the screenshot shows the header
        // and not the drawer over it.
        frames(b, () -> !b.drawerLayout.isDrawerVisible(b.sessionDrawer));
        Screenshots.save(b, "workspace_header.png");
        android.widget.TextView tab = b.findViewById(R.id.header_documents_btn);
        // The tab's background is a GradientDrawable; its default colour is compared with the
        // label's current text colour.
        int tabColor = ((android.graphics.drawable.GradientDrawable) tab.getBackground()).getColor().getDefaultColor();
        // Luminance runs from 0 to 1, and the gap must exceed 0.5. For example, white text (1.0)
        // on a background of 0.3 passes, but on one of 0.6 it fails.
        assertTrue(Math.abs(android.graphics.Color.luminance(tabColor) - android.graphics.Color.luminance(tab.getCurrentTextColor())) > 0.5f);
    }

    /** A workspace picked in the drawer opens. */
    @Test
    public void pickWorkspace() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Alpha");
        create(b, "Beta");
        ListView list = drawer(b);
        // Finds the row by name rather than position, because the drawer's order depends on its
        // sort.
        int at = names(list).indexOf("Alpha");
        // performItemClick needs a row view, so the adapter builds one for that position.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // Waits for the header to show the picked workspace before checking the activity's current
        // session.
        AppFixture.await(() -> "Alpha".equals(text(b, R.id.header_workspace_name_textview)));
        assertEquals("Alpha", b.currentSession.getName());
    }

    /** After the Documents tab was left for People and shown again, picking and creating workspaces still work. */
    @Test
    public void pickAndCreateAfterSwitchingTabs() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Alpha");
        create(b, "Beta");
        click(b, R.id.header_people_btn);
        click(b, R.id.header_documents_btn);
        ListView list = drawer(b);
        int at = names(list).indexOf("Alpha");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        AppFixture.await(() -> "Alpha".equals(text(b, R.id.header_workspace_name_textview)));
        click(b, R.id.header_people_btn);
        click(b, R.id.header_documents_btn);
        // create already waits until the current session is named Gamma, so the header check right
        // after needs no wait of its own.
        create(b, "Gamma");
        assertEquals("Gamma", text(b, R.id.header_workspace_name_textview));
    }

    /** After the app was left and shown again, a new workspace still shows in the drawer. */
    @Test
    public void createAfterLeavingTheApp() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Alpha");
        android.app.Instrumentation i = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        // Pauses and then resumes the same activity through the instrumentation, as when the user
        // leaves the app and comes back, without recreating it.
        i.callActivityOnPause(b);
        i.callActivityOnResume(b);
        create(b, "Beta");
        // containsAll ignores order, so both names only need to be somewhere in the drawer.
        assertTrue(names(drawer(b)).containsAll(List.of("Alpha", "Beta")));
    }

    /** Started again once signed in, the app opens the workspace drawer with the workspaces listed. */
    @Test
    public void signedInStartListsWorkspaces() throws Exception {
        create(home(), "Alpha");
        // Starts the app again from the splash screen while still signed in; AppFixture.next picks
        // up the workspace screen it launches.
        org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup();
        DocumentBrowserActivity b = AppFixture.next(DocumentBrowserActivity.class);
        // Keeps drawing frames until the drawer is open, its fragment has a view and its list has
        // rows.
        frames(b, () -> b.drawerLayout.isDrawerOpen(b.sessionDrawer) && b.sessionBrowser != null && b.sessionBrowser.getView() != null
                && list(b).getCount() > 0);
        assertEquals(List.of("Alpha"), names(list(b)));
        assertTrue(b.findViewById(R.id.create_session_btn).isEnabled());
    }

    /** Empty and invalid names are refused; a valid one makes a workspace that reaches the server. */
    @Test
    public void createWorkspace() throws Exception {
        DocumentBrowserActivity b = home();
        // Two bad names: one of spaces only, which trims to empty, and one containing a slash.
        for (String bad : new String[] {"  ", "a/b"}) {
            drawer(b);
            click(b, R.id.create_session_btn);
            answer(bad, DialogInterface.BUTTON_POSITIVE);
            // "  ".trim() is empty, so the empty-name toast is expected; "a/b" is not empty, so
            // the invalid-name toast is expected.
            assertEquals(b.getString(bad.trim().isEmpty() ? R.string.toast_session_name_empty : R.string.toast_invalid_session_name),
                    ShadowToast.getTextOfLatestToast());
        }
        // Neither refusal stored a workspace.
        assertTrue(b.getAppInstance().getAppData().containers.listSessions(false).isEmpty());
        create(b, "Receipts");
        // The sync server must end up with exactly one container id, for the one workspace made.
        AppFixture.await(() -> Servers.sync.cids().size() == 1);
        // the usage check, 2 s after sign-in, refreshes the create button
        long end = System.currentTimeMillis() + 3000;
        // Waits on wall-clock time, not looper time, while frames are drawn.
        frames(b, () -> System.currentTimeMillis() > end);
        // Looks the button up from the root view of the drawer list's window.
        assertTrue(drawer(b).getRootView().findViewById(R.id.create_session_btn).isEnabled());
    }

    /** Renaming from the header's settings popup renames it here and on the server. */
    @Test
    public void renameWorkspace() throws Exception {
        DocumentBrowserActivity b = home();
        DocumentAnnotations s = create(b, "Draft");
        click(b, R.id.header_settings_imageview);
        click(b, R.id.popup_ws_rename_text);
        EditText edit = b.workspaceNameEdit;
        assertTrue(shown(edit));
        edit.setText("Final");
        // An Enter key-up on the field commits the name. The local session and header change at
        // once, while the server copy is awaited.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("Final", s.getName());
        assertEquals("Final", text(b, R.id.header_workspace_name_textview));
        // Waits until the server has a container and the first one's name field reads Final.
        AppFixture.await(() -> !Servers.sync.cids().isEmpty() && "Final".equals(Servers.sync.container(Servers.sync.cids().get(0)).get("name")));
        // a tap on another control while the name is edited takes the typed name, as for the description
        click(b, R.id.header_settings_imageview);
        click(b, R.id.popup_ws_rename_text);
        edit.setText("Closed");
        // Tapping the Documents tab while editing hides the field and keeps the typed text as the
        // name.
        click(b, R.id.header_documents_btn);
        assertFalse(shown(edit));
        assertEquals("Closed", s.getName());
        assertEquals("Closed", text(b, R.id.header_workspace_name_textview));
    }

    /** The description is edited in the header and kept. */
    @Test
    public void editDescription() throws Exception {
        DocumentBrowserActivity b = home();
        DocumentAnnotations s = create(b, "Trip");
        // A tap on the description text shows its edit field.
        click(b, R.id.header_desc_textview);
        assertTrue(shown(b.descriptionEdit));
        b.descriptionEdit.setText("Tickets and hotels");
        // The description is committed by tapping another control, not by pressing Enter.
        click(b, R.id.header_documents_btn);
        assertFalse(shown(b.descriptionEdit));
        assertEquals("Tickets and hotels", s.getDescription());
        assertEquals("Tickets and hotels", text(b, R.id.header_desc_textview));
    }

    /** Deleting from the settings popup removes the workspace here and on the server, and opens another. */
    @Test
    public void deleteWorkspace() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Keep");
        DocumentAnnotations old = create(b, "Old");
        // Waits for both workspaces to reach the server first, so the later drop to one shows the
        // delete was sent.
        AppFixture.await(() -> Servers.sync.cids().size() == 2);
        click(b, R.id.header_settings_imageview);
        click(b, R.id.popup_ws_delete_text);
        // The delete is confirmed here with the dialog's negative button; the text is null, so
        // nothing is typed.
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        // Old was the open workspace; after it goes, Keep, the only one left, is open.
        assertEquals("Keep", b.currentSession.getName());
        assertFalse(b.getAppInstance().getAppData().containers.listSessions(false).contains(old));
        AppFixture.await(() -> Servers.sync.cids().size() == 1);
    }

    /** The drawer filters workspaces by name; its sort button flips the order, the open one staying on top. */
    @Test
    public void sortAndFilterWorkspaces() throws Exception {
        DocumentBrowserActivity b = home();
        for (String n : new String[] {"Beta", "alpha", "Gamma"})
            create(b, n);
        ListView list = drawer(b);
        // "AL" leaves only alpha, so the filter matches regardless of case.
        b.sessionBrowser.searchEditText.setText("AL");
        assertEquals(List.of("alpha"), names(list));
        b.sessionBrowser.searchEditText.setText("");
        click(b, R.id.sort_btn);
        // Gamma, made last and open, stays first; the sort press orders the other two as Beta then
        // alpha.
        AppFixture.await(() -> names(list).equals(List.of("Gamma", "Beta", "alpha")));
        b.sessionBrowser.searchEditText.setText("AL");
        // Filtering and then clearing again must keep the order the sort button set.
        b.sessionBrowser.searchEditText.setText("");
        AppFixture.await(() -> names(list).equals(List.of("Gamma", "Beta", "alpha")));
        click(b, R.id.sort_btn);
        // A second press flips the rest to alpha then Beta, while Gamma stays on top.
        AppFixture.await(() -> names(list).equals(List.of("Gamma", "alpha", "Beta")));
    }

    /**
     * Reads names from the adapter, not the visible rows, so rows scrolled off screen count and
     * the current filter applies.
     */
    static List<String> names(ListView list) {
        List<String> n = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            n.add(((DocumentAnnotations) list.getAdapter().getItem(i)).getName());
        return n;
    }
}
