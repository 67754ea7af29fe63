/*
 * Drives the PDF viewer activity on a 360x640dp xhdpi screen with native graphics, using the same
 * clicks and touches a user makes: opening at an annotation, dragging the page scrubber, tapping
 * link areas, pinching, and flinging the toolbar. Each test builds a PDF with ViewerFixture and
 * opens it. It then feeds synthetic motion events and idles the main looper, so the viewer's
 * posted work runs before its state is read.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Annotation2;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The viewer's navigation jobs, each reached as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewerNavigationTest {
    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void stop() {
        AppFixture.reset();
    }

    @Test
    public void openAtAGivenAnnotation() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Ink here"));
        // Clicks a toolbar view, drags a five-point stroke across page 1 and clicks another view;
        // this makes the annotation the second viewer is later asked to open at.
        a.findViewById(103).performClick();
        ViewerFixture.drag(a.pdfFragment.readerView, 100, 400, 150, 450, 200, 500, 250, 550, 300, 600);
        a.findViewById(2000).performClick();
        // Idles 1500 ms so the new annotation is in the document before it is read back.
        ViewerFixture.idle(1500);
        Annotation2 ink = (Annotation2) ViewerFixture.document.getPagesCopy().get(0);
        // Copies the first viewer's intent so the same file opens, then adds the annotation's
        // record id as the extra naming the annotation to show.
        Intent in = new Intent(a.getIntent()).putExtra("extra_annotation_id", ink.backend.recordId);
        PdfActivityV2 b = Robolectric.buildActivity(PdfActivityV2.class, in).setup().get();
        // Makes the second viewer the fixture's current one before waiting on it.
        ViewerFixture.current = b;
        ViewerFixture.waitFor(() -> b.pdfFragment.isDocumentShowing());
        ViewerFixture.idle(2000);
        // The fragment's pending selection id is back to -1, while the displayed page view's
        // private selected index, read by reflection, is set. Together they show the annotation
        // was selected on the page and the request was used up.
        assertEquals(-1, b.pdfFragment.selectedAnnotationId);
        assertNotEquals(-1, (int) ReflectionHelpers.getField(b.pdfFragment.readerView.getDisplayedView(), "mSelectedAnnotationIndex"));
    }

    @Test
    public void scrubberGoesToAPageAndShowsItsNumber() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight"));
        ViewGroup s = a.pdfFragment.quickScroller;
        // h is the bottom of the scroller's first child, so the points 5, .2h, .4h, .6h, .8h and h
        // walk its whole length; x stays 10 px inside the right edge for every point.
        float x = s.getWidth() - 10, h = s.getChildAt(0).getBottom();
        ViewerFixture.drag(s, x, 5, x, h * .2f, x, h * .4f, x, h * .6f, x, h * .8f, x, h);
        ViewerFixture.idle(1000);
        int page = a.pdfFragment.readerView.getDisplayedViewIndex();
        // With eight pages (indexes 0 to 7), a drag to the bottom must land on index 6 or 7. The
        // label shows the 1-based number, so index 7 reads "8".
        assertTrue("near the end: " + page, page >= 6);
        assertEquals(String.valueOf(page + 1), ((TextView) a.findViewById(R.id.page_number_text)).getText().toString());
        // The thumb is drawn above the page: hiding it changes what the screen shows there.
        View thumb = s.getChildAt(1);
        int shown = ViewerFixture.shownAt(thumb);
        thumb.setVisibility(View.INVISIBLE);
        assertNotEquals("the scrubber's thumb shows above the page", shown, ViewerFixture.shownAt(thumb));
    }

    @Test
    public void followAnInternalAndAnExternalLink() throws Exception {
        File f = ViewerFixture.pdf("Links.pdf", "Go to page three", "Two", "Three");
        // PDF user space has its origin at the bottom left, so the internal link's rectangle at y
        // 690 sits higher on the first page than the web link's at y 500.
        try (PDDocument d = Loader.loadPDF(f)) {
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(72, 690, 250, 40));
            PDPageFitDestination to = new PDPageFitDestination();
            // Page index 2 is the third page, which the test later expects as label "3".
            to.setPage(d.getPage(2));
            link.setDestination(to);
            d.getPage(0).getAnnotations().add(link);
            PDAnnotationLink web = new PDAnnotationLink();
            web.setRectangle(new PDRectangle(72, 500, 250, 40));
            PDActionURI uri = new PDActionURI();
            uri.setURI("https://example.com/");
            web.setAction(uri);
            d.getPage(0).getAnnotations().add(web);
            // Saves the links back into the same file before the viewer opens it.
            d.save(f);
        }
        PdfActivityV2 a = ViewerFixture.open(f);
        // The internal link is tapped 98 px below the top of the displayed page view; the web link
        // is tapped 222 px further down.
        float y = a.pdfFragment.readerView.getDisplayedView().getTop() + 98;
        // A drag whose start and end points are equal, used here as a tap.
        ViewerFixture.drag(a.pdfFragment.readerView, 150, y + 222, 150, y + 222);
        ViewerFixture.idle(500);
        // Robolectric records started activities instead of launching them; the next one must be
        // the VIEW intent for the link's URI.
        Intent web = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/", web.getAction() + " " + web.getData());
        ViewerFixture.drag(a.pdfFragment.readerView, 150, y, 150, y);
        ViewerFixture.idle(1000);
        // Index 2 and label "3" both confirm the jump to the third page.
        assertEquals(2, a.pdfFragment.readerView.getDisplayedViewIndex());
        assertEquals("3", ((TextView) a.findViewById(R.id.page_number_text)).getText().toString());
    }

    @Test
    public void pinchZoomsThePage() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Zoom me"));
        View r = a.pdfFragment.readerView, page = a.pdfFragment.readerView.getDisplayedView();
        int width = page.getWidth();
        float s = a.pdfFragment.readerView.getZoomScale();
        long t0 = SystemClock.uptimeMillis();
        // Eleven events, 50 ms apart. Event 0 puts the first finger down and event 1 the second
        // (pointer index 1 shifted into the action's index bits). Events 2 to 9 move, and event 10
        // lifts the second finger. d grows from 100 to 300, so the fingers go from 200 to 600 px
        // apart, three times wider.
        for (int i = 0; i <= 10; i++) {
            int d = 100 + 20 * i;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8
                    : i == 10 ? MotionEvent.ACTION_POINTER_UP | 1 << 8 : MotionEvent.ACTION_MOVE;
            // The down event carries one pointer and every later event carries two.
            pinch(r, t0, t0 + 50 * i, action, i == 0 ? 1 : 2, d);
        }
        // A final ACTION_UP for the one finger left ends the gesture at the last spread of 300.
        pinch(r, t0, t0 + 550, MotionEvent.ACTION_UP, 1, 300);
        ViewerFixture.idle(1000);
        // With the spread tripled, both the zoom scale and the drawn page width must end above 1.5
        // times their starting values.
        assertTrue("zoomed: " + a.pdfFragment.readerView.getZoomScale(), a.pdfFragment.readerView.getZoomScale() > s * 1.5f);
        assertTrue("page drawn wider", a.pdfFragment.readerView.getDisplayedView().getWidth() > width * 1.5f);
    }

    /** One event of a two-finger pinch around (360, 600), the fingers d px from the centre. */
    private static void pinch(View v, long down, long t, int action, int n, int d) throws InterruptedException {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = 360;
            // Pointer 0 sits d above the centre and pointer 1 d below, so the two are 2d apart on
            // a vertical line.
            c[i].y = 600 + (i == 0 ? -d : d);
            c[i].pressure = c[i].size = 1;
        }
        // After the coords come meta state 0, button state 0, x and y precision 1, device id 0,
        // edge flags 0, the touchscreen source and flags 0.
        MotionEvent e = MotionEvent.obtain(down, t, action, n, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        // Sleeps in real time for the same 50 ms that separates the event timestamps, then
        // advances the main looper by that amount so handlers the event scheduled run.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void flingTheToolbarForFullScreen() throws Exception {
        // Runs on an 800x1280dp mdpi screen instead of the class default.
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Full screen"));
        View menu = a.findViewById(R.id.main_menu_layout);
        // A right-to-left swipe across the menu, from x 650 to 50 with under 5 px of vertical
        // drift.
        ViewerFixture.drag(menu, 650, 40, 450, 42, 250, 44, 50, 45);
        ViewerFixture.idle(1000);
        assertTrue(a.isFullscreen);
        // Full screen must show both in the activity's flag and in the window's FLAG_FULLSCREEN
        // bit, which hides the status bar.
        assertTrue("status bar hidden", (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
