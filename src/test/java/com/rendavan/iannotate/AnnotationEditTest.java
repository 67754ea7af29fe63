/*
 * Runs the PDF viewer on a one-page document at phone size. highlightAndTap draws a highlight on
 * the first line with the real tool and taps it. The tests then recolour and delete it, check the
 * menu a long press brings after popups close, add and remove a comment, and check which comment
 * listeners remain once the comment screen is gone. Popups are read from the page view's private
 * fields by reflection, and server effects are awaited on the local sync server's first container.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Annotation2;
import com.rendavan.iannotate.host.Servers;
import com.rendavan.iannotate.view.ColorWindow;
import com.rendavan.iannotate.view.TextSelectionActionView;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Selecting, deleting and commenting on a saved annotation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnnotationEditTest {
    @After
    public void stop() {
        // Resets the shared app fixture between tests.
        AppFixture.reset();
    }

    /** Highlights the first line with the real tool, then taps the highlight; returns the edit popup's view. */
    private static View highlightAndTap(PdfActivityV2 a) throws Exception {
        View root = a.getWindow().getDecorView(), page = a.pdfFragment.readerView.getDisplayedView();
        // 98 px below the top of the displayed page is where these tests draw and tap on the first
        // line.
        float y = 98 + page.getTop();
        ViewerFixture.last(root, 105).performClick();
        // The drag runs from x 90 to 310 along one line in five points; the click and idle after
        // it must finish before exactly one stored annotation is expected.
        ViewerFixture.drag(a.pdfFragment.readerView, 90, y, 150, y, 200, y, 250, y, 310, y);
        ViewerFixture.last(root, 2000).performClick();
        ViewerFixture.idle(1500);
        assertEquals(1, ViewerFixture.document.getPagesCopy().size());
        return tap(a);
    }

    /** Taps the middle of the highlight; returns the edit popup's view. */
    private static View tap(PdfActivityV2 a) throws Exception {
        // x 200 lies inside the 90 to 310 span, and a drag with the same start and end acts as a
        // tap.
        float y = 98 + a.pdfFragment.readerView.getDisplayedView().getTop();
        ViewerFixture.drag(a.pdfFragment.readerView, 200, y, 200, y);
        ViewerFixture.idle(500);
        ColorWindow menu = ReflectionHelpers.getField(a.pdfFragment.readerView.getDisplayedView(), "floatingdialog");
        assertTrue("the edit popup shows", menu != null && menu.isShowing());
        return ReflectionHelpers.getField(menu, "contentView");
    }

    /** Whether the sync server holds an object of that type marked deleted. */
    private static boolean deletedOnServer(String type) {
        // Looks for the deleted mark, rather than a missing object, among the objects of the first
        // container the server holds.
        return Servers.sync.objects(Servers.sync.cids().get(0)).stream().anyMatch(o -> type.equals(o.get("type")) && o.containsKey("deleted"));
    }

    @Test
    public void selectAndDeleteAnAnnotation() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Hello world page 1"));
        View menu = highlightAndTap(a), page = a.pdfFragment.readerView.getDisplayedView();
        Annotation2 stored = (Annotation2) ViewerFixture.document.getPagesCopy().get(0);
        // The colour as text, compared after the swatch tap.
        String before = stored.getColor().toList().toString();
        menu.findViewById(R.id.edit_textview_edit).performClick();
        ColorWindow palette = ReflectionHelpers.getField(page, "colorDialog");
        ((View) ReflectionHelpers.getField(palette, "contentView")).findViewWithTag(3).performClick();
        ViewerFixture.idle(1000);
        assertNotEquals(before, stored.getColor().toList().toString());
        ((View) ReflectionHelpers.getField(palette, "contentView")).findViewById(R.id.done_textView).performClick();
        menu = tap(a);
        menu.findViewById(R.id.edit_textview_delete).performClick();
        // Delete asks for confirmation, and only the confirm removes the highlight from the page
        // list.
        menu.findViewById(R.id.delete_textview_confirm).performClick();
        ViewerFixture.idle(1500);
        assertEquals(0, ViewerFixture.document.getPagesCopy().size());
        // The server update arrives later, so the test waits for it.
        AppFixture.await(() -> deletedOnServer("annotation"));
    }

    /** A long-pressed word gets the text-selection menu after a tap elsewhere closed the edit popup, that menu, or the blank-space menu. */
    @Test
    public void selectionMenuShowsAfterPopupsClose() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Hello world page 1"));
        highlightAndTap(a);
        View page = a.pdfFragment.readerView.getDisplayedView();
        // 400 px below the page top, blank space in this document.
        float blank = page.getTop() + 400;
        // Round 0 closes the edit popup left by highlightAndTap and round 1 the selection menu
        // from round 0; round 2 first long-presses blank space, so its tap must close that menu.
        for (int i = 0; i < 3; i++) {
            if (i == 2)
                ViewerFixture.longPress(a.pdfFragment.readerView, 200, blank);
            ViewerFixture.drag(a.pdfFragment.readerView, 200, blank, 200, blank);
            ViewerFixture.idle(500);
            // x 120 at 10.5% of the page height lands on a word of the first line.
            ViewerFixture.longPress(a.pdfFragment.readerView, 120, page.getTop() + page.getHeight() * 0.105f);
            ColorWindow menu = ReflectionHelpers.getField(page, "floatingdialog");
            assertTrue("the selection menu shows, press " + i, menu != null && menu.isShowing()
                    && ReflectionHelpers.getField(menu, "contentView") instanceof TextSelectionActionView);
        }
    }

    @Test
    public void commentOnAnAnnotation() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Hello world page 1"));
        highlightAndTap(a).findViewById(R.id.add_comment_layout).performClick();
        // The comment screen is built from the intent the popup started, so it opens on this
        // annotation.
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((TextView) c.findViewById(R.id.textView_pop_up_content)).setText("Check this");
        c.findViewById(R.id.send_textview).performClick();
        ViewerFixture.idle(500);
        Screenshots.save(a, "comment_badge.png");
        Annotation2 stored = (Annotation2) ViewerFixture.document.getPagesCopy().get(0);
        // The reply counts on the annotation and appears as the one row of the comments list.
        assertEquals(1, stored.getReplies().size());
        ListView list = c.findViewById(R.id.comments_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Check this", ((TextView) row.findViewById(R.id.comment_text)).getText().toString());
        // Waits until the server's objects include the comment text.
        AppFixture.await(() -> Servers.sync.objects(Servers.sync.cids().get(0)).toString().contains("text=Check this"));
        // Deleting the row removes the reply locally, and later the server marks the comment
        // deleted.
        row.findViewById(R.id.delete_view).performClick();
        ViewerFixture.idle(500);
        assertEquals(0, stored.getReplies().size());
        AppFixture.await(() -> deletedOnServer("comment"));
    }

    /** Closing the comment screen drops its own listener; the page keeps redrawing the annotation on new comments. */
    @Test
    public void closedCommentScreenLeavesThePageSubscribed() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Hello world page 1"));
        highlightAndTap(a).findViewById(R.id.add_comment_layout).performClick();
        ActivityController<CommentActivity> c = Robolectric.buildActivity(CommentActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        Annotation2 stored = (Annotation2) ViewerFixture.document.getPagesCopy().get(0);
        // Read once; the size check below relies on this same list changing in place.
        List<?> subscriptions = ReflectionHelpers.getField(stored.session, "commentListeners");
        // Count while the comment screen is open.
        int open = subscriptions.size();
        c.pause().stop().destroy();
        assertEquals(open - 1, subscriptions.size());
        // None of the remaining entries may wrap a CommentChangeListener, so the one removed was
        // the screen's own.
        for (Object s : subscriptions)
            assertFalse(ReflectionHelpers.getField(s, "listener") instanceof CommentChangeListener);
    }
}
