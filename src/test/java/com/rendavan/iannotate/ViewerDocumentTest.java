/*
 * Covers the viewer working with workspaces: switching documents through the workspace drawer, a
 * view-only share that blocks the ink tool, and a highlight and ink stroke that reach both a saved
 * PDF and a fresh sign-in. The tests use the Workspaces helpers to sign in, create and open,
 * Servers.sync to see what was uploaded, and ViewerFixture to tap tools, drag and draw frames.
 * assertDrawn checks pixels under each saved mark for its tool's colour.
 */
package com.rendavan.iannotate;

import static com.rendavan.iannotate.Workspaces.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.os.Environment;
import android.widget.ListView;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.host.Servers;
import com.rendavan.iannotate.util.IAnnotateUtils;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Switching documents from inside the viewer, who may annotate, and where annotations go. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewerDocumentTest {
    /**
     * Resets the shared workspace, server and sign-in state, so each test starts from a single
     * signed-in user.
     */
    @After
    public void tearDown() throws Exception {
        reset();
    }

    /** In the viewer on "Second", the workspace drawer opens the workspace's document list; picking "First" shows it in the same viewer. */
    @Test
    public void switchDocumentFromTheViewer() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Pair");
        add(b, "First").finish();
        PdfActivityV2 v = add(b, "Second");
        // ViewerFixture.idle draws frames only for current, so it is pointed at this viewer before
        // the drawer animation runs.
        ViewerFixture.current = v;
        v.findViewById(R.id.browse_sessions_image).performClick();
        ViewerFixture.idle(1000);
        ((ListView) v.sessionBrowserFragment.getView().findViewById(R.id.session_list_view)).performItemClick(null, 0, 0);
        // Robolectric records the browser launch for result without running it, so the test builds
        // that activity itself from the same intent.
        Intent picker = shadowOf(v).getNextStartedActivityForResult().intent;
        ActivityController<DocumentBrowserActivity> c = Robolectric.buildActivity(DocumentBrowserActivity.class, picker);
        // Set before setup, so the list sees the viewer as its caller, as it would when started
        // for result.
        shadowOf(c.get()).setCallingActivity(v.getComponentName());
        DocumentBrowserActivity list = c.setup().get();
        row(list, "First").performClick();
        // Hands the picked row's result back to the viewer, which then loads First in place rather
        // than opening a new viewer.
        shadowOf(v).receiveResult(picker, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppFixture.await(() -> v.pdfFragment.isDocumentShowing() && "First".equals(v.pdfFragment.getDocument().getName()));
        assertEquals("First", v.documentNameText.getText().toString());
    }

    /** Sam shares a workspace with ann view-only; in its document ann's ink tool only tells her so, and nothing is drawn or stored. */
    @Test
    public void viewOnlyWorkspaceCannotBeAnnotated() throws Exception {
        DocumentBrowserActivity sam = (DocumentBrowserActivity) AppFixture.signIn("sam@example.com", "secret1");
        create(sam, "Plans");
        PdfActivityV2 his = add(sam, "Brief");
        // Waits until the upload is complete, with the container, the PDF asset and the object
        // naming Brief, so the share below covers a finished document.
        AppFixture.await(() -> Servers.sync.cids().size() == 1 && Servers.sync.assets(Servers.sync.cids().get(0)).size() == 1
                && Servers.sync.objects(Servers.sync.cids().get(0)).toString().contains("name=Brief"));
        String cid = Servers.sync.cids().get(0);
        // The object count before the share, so the end of the test can show that blocked drawing
        // uploaded nothing.
        int objects = Servers.sync.objects(cid).size();
        // Calls the server's share action as sam, for this container and the address in EMAIL.
        Servers.sync.call("sam@example.com", "share", Map.of("cid", cid, "users", Map.of(EMAIL, 1)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the import notice shows; sam signs out
        MyAccountActivity.handleDownloadServiceStopped(his);
        forgetScreens();

        DocumentBrowserActivity b = home();
        // The drawer's list items are DocumentAnnotations sessions, so the shared workspace is
        // found by name and not by position.
        ListView l = drawer(b);
        for (int i = 0; i < l.getCount(); i++)
            if ("Plans".equals(((DocumentAnnotations) l.getItemAtPosition(i)).getName()))
                l.performItemClick(null, i, i);
        // Waits for the shared session to be current, for its one document and for that document's
        // file, before the row is tapped.
        AppFixture.await(() -> b.currentSession != null && "Plans".equals(b.currentSession.getName())
                && b.currentSession.getAnnotations().size() == 1 && ((Document) b.currentSession.getAnnotations().get(0)).hasFile());
        row(b, "Brief").performClick();
        PdfActivityV2 v = viewer();
        ViewerFixture.current = v;
        ViewerFixture.last(v.getWindow().getDecorView(), 103).performClick();
        // The ink tap only shows the view-only toast and selects nothing, so the drag below must
        // leave the page unchanged.
        assertEquals(v.getString(R.string.alert_view_only_documents), ShadowToast.getTextOfLatestToast());
        ViewerFixture.drag(v.pdfFragment.readerView, 100, 400, 150, 450, 200, 500, 250, 550, 300, 600);
        ViewerFixture.idle(1500);
        assertEquals(0, v.pdfFragment.getDocument().getPagesCopy().size());
        assertEquals(objects, Servers.sync.objects(cid).size());
    }

    /** A highlight and an ink stroke are in the PDF saved to Downloads, and in the workspace after signing in again. */
    @Test
    public void annotationsReachTheSavedPdfAndComeBack() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Marks");
        PdfActivityV2 v = add(b, "Notes");
        ViewerFixture.current = v;
        highlight(v);
        ViewerFixture.last(v.getWindow().getDecorView(), 103).performClick();
        // Drag coordinates are in readerView space, so the page's top is added to land the stroke
        // on the page.
        float top = v.pdfFragment.readerView.getDisplayedView().getTop();
        ViewerFixture.drag(v.pdfFragment.readerView, 100, top + 400, 200, top + 500, 300, top + 600);
        ViewerFixture.last(v.getWindow().getDecorView(), 2000).performClick();
        // (?s) lets the dot match across line breaks. The pattern also needs highlight to come
        // before ink in the object text.
        AppFixture.await(() -> Servers.sync.cids().size() == 1 && Servers.sync.objects(Servers.sync.cids().get(0)).toString().matches("(?s).*highlight.*ink.*"));

        // Granting the storage permission first lets the download write to the public Downloads
        // folder.
        shadowOf(v.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ViewerFixture.last(v.getWindow().getDecorView(), 101).performClick();
        // Peek, not get, leaves the launch queued for AppFixture.next to open the action sheet.
        Intent sheet = shadowOf(v).peekNextStartedActivityForResult().intent;
        DocumentActionModalActivity modal = AppFixture.next(DocumentActionModalActivity.class);
        modal.findViewById(R.id.download_btn).performClick();
        // Sends the sheet's download result back to the viewer, which writes Notes.pdf.
        shadowOf(v).receiveResult(sheet, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        File out = new File(Environment.getExternalStoragePublicDirectory("Download"), "Notes.pdf");
        // Waits for ExportTest.annotations to report 2 for the file, then reads the page with
        // PDFBox to check the order: Highlight, then Ink.
        AppFixture.await(() -> ExportTest.annotations(out) == 2);
        try (PDDocument d = Loader.loadPDF(out)) {
            assertEquals("Highlight", d.getPage(0).getAnnotations().get(0).getSubtype());
            assertEquals("Ink", d.getPage(0).getAnnotations().get(1).getSubtype());
        }

        MyAccountActivity.handleDownloadServiceStopped(v);
        forgetScreens();
        DocumentBrowserActivity again = home();
        AppFixture.await(() -> again.getAppInstance().getAppData().containers.listSessions(false).size() == 1);
        DocumentAnnotations s = (DocumentAnnotations) again.getAppInstance().getAppData().containers.listSessions(false).get(0);
        // Only two stored annotations after signing in again shows both marks came back from the
        // server, not just the document.
        AppFixture.await(() -> s.getAnnotationCount() == 1 && ((Document) s.getAnnotations().get(0)).getPagesCopy().size() == 2);
        List<?> marks = ((Document) s.getAnnotations().get(0)).getPagesCopy();
        assertEquals("highlight ink", ((Annotation2) marks.get(0)).getAnnoType() + " " + ((Annotation2) marks.get(1)).getAnnoType());
    }

    /** Two ink strokes, a rectangle and a highlight stay drawn after Done, after reopening the document and after signing in again. */
    @Test
    public void savedAnnotationsStayDrawn() throws Exception {
        DocumentBrowserActivity b = home();
        create(b, "Marks");
        PdfActivityV2 v = add(b, "Notes");
        ViewerFixture.current = v;
        highlight(v);
        // The page top, so each drag below is placed relative to the page.
        float top = v.pdfFragment.readerView.getDisplayedView().getTop();
        ViewerFixture.last(v.getWindow().getDecorView(), 110).performClick();
        ViewerFixture.last(v.getWindow().getDecorView(), 111).performClick();
        // This drag runs from y 700 to 800 under the page top. assertDrawn looks for tool 111's
        // colour at (150, 750), inside it.
        ViewerFixture.drag(v.pdfFragment.readerView, 100, top + 700, 150, top + 725, 200, top + 750, 250, top + 775, 300, top + 800);
        ViewerFixture.last(v.getWindow().getDecorView(), 2000).performClick();
        ViewerFixture.last(v.getWindow().getDecorView(), 103).performClick();
        ViewerFixture.drag(v.pdfFragment.readerView, 100, top + 400, 150, top + 450, 200, top + 500, 250, top + 550, 300, top + 600);
        ViewerFixture.drag(v.pdfFragment.readerView, 400, top + 300, 450, top + 325, 500, top + 350, 550, top + 375, 600, top + 400);
        ViewerFixture.last(v.getWindow().getDecorView(), 2000).performClick();
        // Waits for three stored annotations before pixels are checked, so the frame is not taken
        // while a store is still pending.
        ViewerFixture.waitFor(() -> v.pdfFragment.getDocument().getPagesCopy().size() == 3);
        assertDrawn(v, "after Done");

        // Going back leaves the browser on the workspace, so the Notes row can be tapped to reopen
        // the document.
        v.onBackPressed();
        row(b, "Notes").performClick();
        PdfActivityV2 reopened = viewer();
        assertDrawn(reopened, "reopened");

        MyAccountActivity.handleDownloadServiceStopped(reopened);
        forgetScreens();
        DocumentBrowserActivity again = home();
        // The three annotations must arrive from the server before the document is opened, or
        // assertDrawn would see an empty page.
        AppFixture.await(() -> again.currentSession != null && again.currentSession.getAnnotationCount() == 1
                && ((Document) again.currentSession.getAnnotations().get(0)).getPagesCopy().size() == 3);
        row(again, "Notes").performClick();
        assertDrawn(viewer(), "signed in again");
    }

    /** Under each annotation the page as drawn shows its tool's colour (the highlight's at 40% over white). */
    private static void assertDrawn(PdfActivityV2 v, String when) throws Exception {
        // Makes v current, so idle draws its frames and overlays settle before the bitmap is
        // taken.
        ViewerFixture.current = v;
        ViewerFixture.idle(1500);
        Screenshots.save(v, "marks kept " + when + ".png");
        View page = v.pdfFragment.readerView.getDisplayedView();
        Bitmap b = ViewerFixture.frame(page);
        // Each row is a tool id and an x, y point: x is in readerView space (page.getLeft() is
        // taken off below) and y is in page space.
        int[][] marks = {{105, 160, 98}, {103, 200, 500}, {103, 500, 350}, {111, 150, 750}};
        for (int[] m : marks) {
            // Only the highlight (105) is expected at an opacity of 102; the other tools are
            // expected fully opaque.
            int c = IAnnotateUtils.getColorForType(v, m[0]), a = m[0] == 105 ? 102 : 255;
            boolean seen = false;
            // A 17 by 17 pixel window around each point, so a stroke a few pixels off the exact
            // spot still counts.
            for (int y = m[2] - 8; y <= m[2] + 8; y++)
                for (int x = m[1] - 8 - page.getLeft(); x <= m[1] + 8 - page.getLeft(); x++) {
                    boolean near = true;
                    // Shifts of 0, 8 and 16 cover blue, green and red; alpha is not compared.
                    for (int s = 0; s < 24; s += 8)
                        near &= Math.abs((b.getPixel(x, y) >> s & 255) - (255 - (255 - (c >> s & 255)) * a / 255)) < 24;
                    // One matching pixel anywhere in the window is enough to count the mark as
                    // drawn.
                    seen |= near;
                }
            assertTrue(when + ": tool " + m[0] + " drawn at " + m[1] + "," + m[2], seen);
        }
    }
}
