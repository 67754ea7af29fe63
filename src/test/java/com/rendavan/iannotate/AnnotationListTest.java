/*
 * Drives the viewer's search panel on a phone-sized screen. Each test opens a PDF in PdfActivityV2
 * and taps the search button. It then builds the SearchUtilActivity that the viewer asked for,
 * using the same intent, and acts inside it. The panel's result goes back to the viewer before the
 * test checks which page the reader shows. openPanel and closePanel work as a pair: closePanel
 * reads the request and panel fields that openPanel set. inkOnPageOneThenPageTwo leaves the reader
 * on index 1, so a later jump to index 0 proves that the panel's choice reached the viewer.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.rendavan.android.iannotate.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The annotation list, the activity feed and search on a phone, reached through SearchUtilActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnnotationListTest {
    /**
     * The viewer that openPanel taps in. It is set by inkOnPageOneThenPageTwo, or directly by a
     * test, before any panel is opened.
     */
    private PdfActivityV2 viewer;
    /**
     * The start request the viewer made for the panel. closePanel returns the panel's result
     * against this same intent, so Robolectric matches it to the viewer's original request.
     */
    private ShadowActivity.IntentForResult request;
    /**
     * Controller of the current panel. Each openPanel replaces it, and closePanel drives it
     * through pause, stop and destroy.
     */
    private ActivityController<SearchUtilActivity> panel;

    @After
    public void stop() {
        // Runs after every test, failing ones included, so servers and static state never carry
        // over into the next test.
        AppFixture.reset();
    }

    /** Opens a two-page PDF, draws ink on page 1 with the real tool and scrolls on to page 2. */
    private void inkOnPageOneThenPageTwo() throws Exception {
        viewer = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Alpha", "Beta"));
        viewer.findViewById(103).performClick();
        // Read as x, y pairs, the points step diagonally by 50, from (100, 400) to (300, 600), on
        // the page the reader shows first.
        ViewerFixture.drag(viewer.pdfFragment.readerView, 100, 400, 150, 450, 200, 500, 250, 550, 300, 600);
        viewer.findViewById(2000).performClick();
        ViewerFixture.idle(1500);
        // A vertical swipe at x 300, from y 1000 up to y 100 in ten steps. The assertion below
        // requires that it moves the reader exactly one page on.
        ViewerFixture.drag(viewer.pdfFragment.readerView, 300, 1000, 300, 900, 300, 800, 300, 700, 300, 600, 300, 500, 300, 400, 300, 300, 300, 200, 300, 100);
        ViewerFixture.idle(1000);
        // Index 1 is the second page. The tests later expect index 0 after choosing the
        // annotation, which proves the jump back.
        assertEquals(1, viewer.pdfFragment.readerView.getDisplayedViewIndex());
    }

    /** Taps the viewer's search button, which on a phone starts SearchUtilActivity, and builds that activity. */
    private SearchUtilActivity openPanel() throws Exception {
        viewer.findViewById(R.id.search_util_button).performClick();
        // Takes the next start-for-result the viewer made. The assertion fails if the tap on this
        // 360dp-wide configuration started anything other than SearchUtilActivity.
        request = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(SearchUtilActivity.class.getName(), request.intent.getComponent().getClassName());
        // setup() takes the panel through create, start, resume and visible, built from the
        // viewer's own intent so that it receives the same extras.
        panel = Robolectric.buildActivity(SearchUtilActivity.class, request.intent).setup();
        ViewerFixture.idle(300);
        return panel.get();
    }

    /** The panel has finished: its result goes back to the viewer, as Android does, and the panel goes away. */
    private void closePanel() throws Exception {
        // The tap just before must already have finished the panel; otherwise no result is sent
        // and the test fails here.
        assertTrue(panel.get().isFinishing());
        panel.pause();
        // Delivers the panel's result code and data to the viewer's onActivityResult. The page
        // assertions after closePanel depend on this.
        shadowOf(viewer).receiveResult(request.intent, shadowOf(panel.get()).getResultCode(), shadowOf(panel.get()).getResultIntent());
        // The order is pause, then the result, then stop and destroy. This follows Android, where
        // the caller gets its result while the finishing activity has paused but not yet stopped.
        panel.stop().destroy();
        ViewerFixture.idle(1500);
    }

    @Test
    public void jumpToAnAnnotationAndSwipeToDeleteIt() throws Exception {
        inkOnPageOneThenPageTwo();
        openPanel().findViewById(R.id.annotations_list_imageButton).performClick();
        ViewerFixture.idle(300);
        Screenshots.save(panel.get(), "search_panel_marks.png");
        ListView list = panel.get().findViewById(R.id.annotations_listview);
        // The ink stroke is the document's only annotation, so the list has exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        closePanel();
        assertEquals(0, viewer.pdfFragment.readerView.getDisplayedViewIndex());

        // Opens a second, fresh panel. The request and panel fields now refer to it, not the one
        // already closed.
        list = openPanel().findViewById(R.id.annotations_listview);
        View row = list.getChildAt(0);
        // Drags leftward along one row, from x 300 to x 50, keeping y within 22 px of the row's
        // top. A positive scrollX afterwards shows that the row slid aside.
        ViewerFixture.drag(list, 300, row.getTop() + 20, 250, row.getTop() + 21, 150, row.getTop() + 22, 50, row.getTop() + 22);
        ViewerFixture.idle(500);
        assertTrue(row.getScrollX() > 0);
        View delete = row.findViewById(R.id.delete_view);
        assertTrue(delete.isEnabled());
        delete.performClick();
        ViewerFixture.idle(500);
        // The delete must reach both the list and the fixture's document, so both counts must fall
        // to zero.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, ViewerFixture.document.getPagesCopy().size());
    }

    @Test
    public void activityFeedJumpsToTheAnnotation() throws Exception {
        inkOnPageOneThenPageTwo();
        // The activity feed fills asynchronously, so the test waits for at least one child before
        // clicking.
        openPanel().findViewById(R.id.activity_feed_imageButton).performClick();
        AppFixture.await(() -> {
            ViewGroup feed = panel.get().findViewById(R.id.activities_list_recyclerview);
            return feed != null && feed.getChildCount() > 0;
        });
        ((ViewGroup) panel.get().findViewById(R.id.activities_list_recyclerview)).getChildAt(0).findViewById(R.id.activity_list_item_layout).performClick();
        closePanel();
        assertEquals(0, viewer.pdfFragment.readerView.getDisplayedViewIndex());
    }

    @Test
    public void searchOnAPhone() throws Exception {
        // Three pages, with "word" only on the third, so a match must land the reader on index 2.
        viewer = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Alpha", "Beta", "Gamma word"));
        SearchUtilActivity s = openPanel();
        s.findViewById(R.id.search_imageButton).performClick();
        ViewerFixture.idle(300);
        EditText query = s.findViewById(R.id.searchEdittextView);
        // A search with no match runs first. The result text must equal the not-found string
        // before the real query is typed.
        query.setText("absent");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppFixture.await(() -> s.findViewById(R.id.search_results_listview) != null
                && s.getString(R.string.match_not_found).equals(((TextView) s.findViewById(R.id.searchResults_textview)).getText().toString()));
        query.setText("word");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = s.findViewById(R.id.search_results_listview);
        // Waits for both the adapter count and the laid-out child count to reach 1, because
        // performItemClick below needs a child view at position 0.
        AppFixture.await(() -> results.getAdapter().getCount() == 1 && results.getChildCount() == 1);
        results.performItemClick(results.getChildAt(0), 0, 0);
        closePanel();
        assertEquals(2, viewer.pdfFragment.readerView.getDisplayedViewIndex());
    }
}
