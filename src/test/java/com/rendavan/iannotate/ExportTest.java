/*
 * Robolectric tests that drive the app's export paths as a user does: a signed-in workspace
 * holding an imported two-page PDF, the document's action sheet, and then a download, a hand-off
 * to another app, or an upload to the Servers.cloud host. The static helpers workspace, act and
 * inkThen build the screen state and pick a sheet action. annotations reads a written PDF back
 * with PDFBox, so a wait can keep checking until the file is complete. Each test starts after
 * CloudTest's forgetClouds and ends with Workspaces.reset.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import java.util.ArrayList;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.host.Servers;
import com.rendavan.iannotate.model.IADoc;
import java.io.File;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    @Before
    public void forgetClouds() {
        // Borrows CloudTest's forgetClouds through a throwaway instance, so each test here starts
        // from the state that step leaves.
        new CloudTest().forgetClouds();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failed ones included, so the reset happens even when
        // an assertion throws.
        Workspaces.reset();
    }

    /** Signs in and opens a workspace holding a two-page PDF, as the workspace screen shows it. */
    static DocumentBrowserActivity workspace() throws Exception {
        DocumentBrowserActivity home = (DocumentBrowserActivity) AppFixture.signIn("eve@example.com", "secret1");
        // The session is opened by name on the signed-in user's containers. The wait below
        // requires it to become the browser's current session, so the document lands in the
        // workspace that is on screen.
        DocumentAnnotations s = home.getAppInstance().getAppData().containers.openSession("Bills", null);
        File f = ViewerFixture.pdf("bill.pdf", "one", "two");
        IADoc doc = new IADoc();
        doc.setPath(f.getPath()); doc.setIdentifier(f.getName()); doc.setName("bill");
        doc.setSourceType("openIn"); doc.setMimeType("application/pdf");
        // The document is handed to the session directly rather than through the UI.
        s.importDocument(doc, 1000);
        // Both conditions are needed before the list can show a gear: the browser must have
        // switched to this session, and the session must hold exactly the one imported document.
        AppFixture.await(() -> home.currentSession == s && s.getAnnotations().size() == 1);
        return home;
    }

    /** The document's gear icon, then an action of the sheet, whose choice goes back to the list. */
    static void act(DocumentBrowserActivity home, int action) {
        RecyclerView docs = home.findViewById(R.id.document_recyclerview);
        // A one-element array, so the lambda, which may only capture effectively final locals, can
        // hand the found view out.
        View[] gear = new View[1];
        AppFixture.await(() -> {
            // Measure and layout run inside the condition on every try, because rows exist only
            // after a layout pass at the 720 x 1280 size; findViewById then finds the first row's
            // gear.
            docs.measure(0, 0);
            docs.layout(0, 0, 720, 1280);
            // performClick returns true only when a click listener ran, so the wait also ends only
            // once the gear has a listener.
            return (gear[0] = docs.findViewById(R.id.settings_imageview)) != null && gear[0].performClick();
        });
        // peek reads the sheet's start intent without removing it from the shadow's queue; it is
        // kept so the result can be routed back to it.
        Intent sheet = shadowOf(home).peekNextStartedActivityForResult().intent;
        DocumentActionModalActivity modal = AppFixture.next(DocumentActionModalActivity.class);
        modal.findViewById(action).performClick();
        // The modal's result code and intent are delivered to the browser as the answer to that
        // start, which is how the chosen action reaches the document list.
        shadowOf(home).receiveResult(sheet, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
    }

    /** The annotations on the first page of a PDF file, or -1 while it can't be read (still being written). */
    static int annotations(File f) {
        // try-with-resources closes the document on every path; a partly written file fails to
        // parse and lands in the catch.
        try (PDDocument d = Loader.loadPDF(f)) {
            return d.getPage(0).getAnnotations().size();
        } catch (Exception e) {
            // -1 never equals a real count, so a condition comparing against a count stays false
            // while the file is incomplete.
            return -1;
        }
    }

    /** "download" on a document saves the PDF under Download. */
    @Test
    public void downloadSavesThePdf() throws Exception {
        DocumentBrowserActivity home = workspace();
        // Permission is granted before the action is chosen, so the export runs with write access
        // to shared storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        act(home, R.id.download_btn);
        File out = new File(Environment.getExternalStoragePublicDirectory("Download"), "bill.pdf");
        // The toast shows the path once the export has written the file whole.
        AppFixture.await(() -> home.getString(R.string.toast_downloaded_to, out.getPath()).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // An import with no drawing leaves page one without annotations, and the two pages match
        // the two page texts given to ViewerFixture.pdf.
        assertEquals(0, annotations(out));
        assertEquals(2, Loader.loadPDF(out).getNumberOfPages());
    }

    /** "open in" with the annotated PDF hands the exported file to another app. */
    @Test
    public void openInSendsTheAnnotatedPdf() throws Exception {
        DocumentBrowserActivity home = workspace();
        act(home, R.id.openin_btn);
        ExportActivity export = AppFixture.next(ExportActivity.class);
        ListView types = export.findViewById(R.id.export_type_listview);
        // Clicking with the first row's view at position 0 picks the first export type; the
        // summary test picks position 1 instead.
        types.performItemClick(types.getChildAt(0), 0, 0);
        Intent[] sent = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so it is captured once in the
        // array and unwrapped outside the lambda.
        AppFixture.await(() -> (sent[0] = shadowOf(export).getNextStartedActivity()) != null);
        // The started intent wraps the actual ACTION_SEND intent under EXTRA_INTENT.
        Intent send = sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream Uri's path is used directly as a file path, so the exported file can be
        // reopened with PDFBox.
        File f = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (PDDocument d = Loader.loadPDF(f)) {
            assertEquals(2, d.getNumberOfPages());
        }
    }

    /** Connect Google Drive, open its top folder, export the annotated PDF there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportUploadsToTheCloud() throws Exception {
        DocumentBrowserActivity home = workspace();
        act(home, R.id.export_btn);
        ExportActivity export = AppFixture.next(ExportActivity.class);
        ListView types = export.findViewById(R.id.export_type_listview);
        types.performItemClick(types.getChildAt(0), 0, 0);
        // The wait ends once add_cloud_textView can be found, the first view the steps below need.
        AppFixture.await(() -> export.findViewById(R.id.add_cloud_textView) != null);
        android.widget.TextView title = export.getActionBar().getCustomView().findViewById(R.id.action_bar_title);
        assertEquals(export.getString(R.string.export_to_cloud), title.getText().toString());
        // The bar's background is read by reflection, from the action bar's mContainerView field
        // and then that view's mBackground; the cast throws unless it is a GradientDrawable.
        Object bar = org.robolectric.util.ReflectionHelpers.getField(export.getActionBar(), "mContainerView");
        int barColor = ((android.graphics.drawable.GradientDrawable) org.robolectric.util.ReflectionHelpers.getField(bar, "mBackground")).getColor().getDefaultColor();
        // Luminance runs from 0 to 1, so white text on a near-black bar (about 1.0 against 0.0)
        // passes, while grey on grey fails the 0.5 gap.
        org.junit.Assert.assertTrue(Math.abs(android.graphics.Color.luminance(barColor) - android.graphics.Color.luminance(title.getCurrentTextColor())) > 0.5f);
        Screenshots.save(export, "export_destination.png");
        export.findViewById(R.id.add_cloud_textView).performClick();
        AppFixture.await(() -> export.findViewById(R.id.add_cloud_listview) != null);
        ListView clouds = export.findViewById(R.id.add_cloud_listview);
        // Position 1 of the cloud list is chosen. Its start-for-result intent is answered with a
        // refresh token issued by the cloud host for the user, sent back under the GDRefreshToken
        // extra.
        clouds.performItemClick(clouds.getChildAt(1), 1, 1);
        Intent auth = shadowOf(export).getNextStartedActivityForResult().intent;
        RefreshTokenResponse token = new RefreshTokenResponse();
        token.setRefreshToken(Servers.cloud.token("gdrive", "eve@example.com"));
        shadowOf(export).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra("GDRefreshToken", token));
        // Back leaves the add-cloud list; the wait then needs cloud_connections_listview with at
        // least one entry.
        export.onBackPressed();
        AppFixture.await(() -> {
            ListView l = export.findViewById(R.id.cloud_connections_listview);
            return l != null && l.getCount() > 0;
        });
        ListView remotes = export.findViewById(R.id.cloud_connections_listview);
        // Laid out by hand so the rows exist as child views that findViewsWithText can search.
        remotes.measure(0, 0);
        remotes.layout(0, 0, 720, 1280);
        ArrayList<View> row = new ArrayList<>();
        remotes.findViewsWithText(row, export.getString(R.string.google_drive), View.FIND_VIEWS_WITH_TEXT);
        ((View) row.get(0).getParent()).performClick();
        // Besides the button appearing, the host must have logged a GET of the files listing, so
        // the folder was fetched before the destination is chosen.
        AppFixture.await(() -> export.findViewById(R.id.choose_destination_btn) != null && Servers.cloud.requests().contains("GET /drive/v2/files"));
        export.findViewById(R.id.choose_destination_btn).performClick();
        // The upload runs asynchronously. The test waits until the user's root listing, given as
        // the empty path, holds exactly one file, and then reads that file back.
        AppFixture.await(() -> Servers.cloud.list("gdrive", "eve@example.com", "").size() == 1);
        String name = Servers.cloud.list("gdrive", "eve@example.com", "").get(0);
        try (PDDocument d = Loader.loadPDF(Servers.cloud.read("gdrive", "eve@example.com", name))) {
            assertEquals(2, d.getNumberOfPages());
        }
    }

    /** Opens ink.pdf in the viewer, draws ink on it, then picks an action of the gear's sheet. */
    static void inkThen(int action) throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("ink.pdf", "Ink here"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        a.findViewById(103).performClick();
        // The ten drag numbers run as five x, y points, from (100, 400) to (300, 600), in the same
        // pairs that FormFieldTest's tap passes.
        ViewerFixture.drag(a.pdfFragment.readerView, 100, 400, 150, 450, 200, 500, 250, 550, 300, 600);
        a.findViewById(2000).performClick();
        ViewerFixture.idle(2000);
        ViewerFixture.last(a.getWindow().getDecorView(), 101).performClick();
        // From here the sheet is handled exactly as in act: the start is peeked, the modal's
        // button clicked, and its result sent back to the viewer.
        Intent sheet = shadowOf(a).peekNextStartedActivityForResult().intent;
        DocumentActionModalActivity modal = AppFixture.next(DocumentActionModalActivity.class);
        modal.findViewById(action).performClick();
        shadowOf(a).receiveResult(sheet, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
    }

    /** Draw ink, then "download" from the gear; the saved PDF holds the ink. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void downloadFromTheViewerHoldsTheAnnotations() throws Exception {
        inkThen(R.id.download_btn);
        File out = new File(Environment.getExternalStoragePublicDirectory("Download"), "ink.pdf");
        // Only a complete, parseable file with exactly one annotation ends the wait; the -1 from
        // annotations keeps it false while the file is still being written.
        AppFixture.await(() -> annotations(out) == 1);
    }

    /** Draw ink, then "open in" with the annotation summary; the .txt is handed on as text. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void openInSendsTheSummaryAsText() throws Exception {
        inkThen(R.id.openin_btn);
        ExportActivity export = AppFixture.next(ExportActivity.class);
        ListView types = export.findViewById(R.id.export_type_listview);
        // Position 1 of the export types is picked here, where the PDF tests pick position 0.
        types.performItemClick(types.getChildAt(1), 1, 1);
        Intent[] sent = new Intent[1];
        AppFixture.await(() -> (sent[0] = shadowOf(export).getNextStartedActivity()) != null);
        Intent send = sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The greedy regex deletes everything up to the last dot and leaves the extension. A path
        // ending in .txt with type text/plain gives "txt text/plain", so both parts are checked in
        // one assertion.
        assertEquals("txt text/plain", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().replaceAll(".*\\.", "") + " " + send.getType());
    }
}
