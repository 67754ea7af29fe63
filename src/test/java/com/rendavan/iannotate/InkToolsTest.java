/*
 * Robolectric tests that drive the viewer on a 360dp phone screen with taps and drags, then check
 * what the document stored after the done control (2000) is tapped. Each test opens a new one-page
 * PDF through ViewerFixture, picks tools by view id from the decor view, and reads the saved
 * annotations from the static ViewerFixture.document. The two move tests share a sequence:
 * drawAndSave draws and stores a shape, move taps, drags and releases it, and assertMoved compares
 * a stored point before and after. The palm rest test runs on a tablet screen and uses animate so
 * the rest's open and close animations actually advance.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.Vec2;
import com.rendavan.annotation.Vec4;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The ink tools beside plain ink, each reached as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InkToolsTest {
    /**
     * Runs after every test so the fixture state one viewer leaves behind does not carry into the
     * next test.
     */
    @After
    public void stop() {
        AppFixture.reset();
    }

    @Test
    public void writingInTheMagnifierMakesInk() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Zoom ink"));
        View root = a.getWindow().getDecorView();
        // 103 is the ink tool (PdfActivityV2Test stores type ink after it); 104, tapped next, is
        // what makes the tap on the page below bring up the ZoomInkView box.
        ViewerFixture.last(root, 103).performClick();
        ViewerFixture.last(root, 104).performClick();
        View page = a.pdfFragment.readerView.getDisplayedView();
        // A drag that starts and ends at one point acts as a tap; adding the page's top puts it
        // 300 px into the page whatever sits above it.
        ViewerFixture.drag(a.pdfFragment.readerView, 300, page.getTop() + 300, 300, page.getTop() + 300);
        ViewerFixture.idle(500);
        // The writing is dragged on this box itself rather than on the reader view.
        View box = ViewerFixture.first(root, com.rendavan.iannotate.view.ZoomInkView.class);
        ViewerFixture.drag(box, 60, 60, 100, 80, 140, 100, 180, 120, 220, 140);
        // The long idle gives the done action time to reach the document before it is read.
        ViewerFixture.last(root, 2000).performClick();
        ViewerFixture.idle(1500);
        List<?> stored = ViewerFixture.document.getPagesCopy();
        // Exactly one annotation, of type ink, means the writing made in the box ends up as ink on
        // the page.
        assertEquals(1, stored.size());
        assertEquals("ink", ((Annotation2) stored.get(0)).getAnnoType());
    }

    @Test
    public void eraserWipesAStroke() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Erase"));
        View root = a.getWindow().getDecorView();
        ViewerFixture.last(root, 103).performClick();
        // The first stroke is kept in an array so the eraser can retrace exactly the same five
        // points later.
        float[] stroke = {100, 400, 150, 450, 200, 500, 250, 550, 300, 600};
        ViewerFixture.drag(a.pdfFragment.readerView, stroke);
        ViewerFixture.drag(a.pdfFragment.readerView, 400, 300, 450, 350, 500, 400, 550, 450, 600, 500);
        // 1000 is checked as enabled only after two strokes exist; once it is tapped, retracing a
        // stroke removes that stroke.
        assertTrue("enabled once there is ink", ViewerFixture.last(root, 1000).isEnabled());
        ViewerFixture.last(root, 1000).performClick();
        ViewerFixture.drag(a.pdfFragment.readerView, stroke);
        ViewerFixture.last(root, 2000).performClick();
        ViewerFixture.idle(1500);
        List<?> stored = ViewerFixture.document.getPagesCopy();
        assertEquals(1, stored.size());
        // One annotation with one path left shows that the retraced stroke was wiped and the other
        // stroke kept.
        assertEquals(1, ((Annotation2) stored.get(0)).getPaths().size());
    }

    /**
     * The tablet screen is used because this is where the ink tool shows the wrist button (2001),
     * as the first assert checks.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void wristRestIgnoresThePalm() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Wrist"));
        View root = a.getWindow().getDecorView();
        ViewerFixture.last(root, 103).performClick();
        assertTrue("the ink tool shows the wrist button", ViewerFixture.last(root, 2001).isShown());
        ViewerFixture.last(root, 2001).performClick();
        // The palm rest opens with an animation, which would not advance here without the frame
        // times that animate supplies.
        animate(root);
        View rest = a.findViewById(R.id.wrist_layout);
        int[] at = new int[2];
        // The rest's top in window coordinates sets where the second stroke is drawn.
        rest.getLocationInWindow(at);
        assertTrue("the palm rest shows", rest.isShown() && rest.getHeight() > 200);
        // This first stroke, from y 300 to 380, is the one expected to survive.
        ViewerFixture.drag(root, 200, 300, 250, 320, 300, 340, 350, 360, 400, 380);
        // The second stroke starts 100 px below the rest's top and ends 180 px below it, so with
        // the rest over 200 px tall every point lies on the rest and should be ignored.
        float y = at[1] + 100;
        ViewerFixture.drag(root, 200, y, 250, y + 20, 300, y + 40, 350, y + 60, 400, y + 80);
        ViewerFixture.last(root, 2000).performClick();
        ViewerFixture.idle(1500);
        List<?> stored = ViewerFixture.document.getPagesCopy();
        assertEquals(1, stored.size());
        assertEquals("only the stroke above the rest", 1, ((Annotation2) stored.get(0)).getPaths().size());
        // After done the ink tool closes; a rest height under 200 is the sign that it has animated
        // shut.
        animate(root);
        assertTrue("the palm rest goes with the ink tool", rest.getHeight() < 200);
        // Picking ink again brings the palm rest back.
        ViewerFixture.last(root, 103).performClick();
        animate(root);
        assertTrue("the palm rest comes back", rest.isShown() && rest.getHeight() > 200);
    }

    /** Moving a saved stroke stores its points once on the page, shifted with the drag. */
    @Test
    public void movedStrokeKeepsItsPointsOnThePage() throws Exception {
        // Draws a five-point ink stroke with tool 103 and saves it; the first point of its first
        // path is the reference for the move.
        PdfActivityV2 a = drawAndSave(103);
        Vec2 before = (Vec2) ((List<?>) saved().getPaths().get(0)).get(0);
        move(a);
        List<?> path = (List<?>) saved().getPaths().get(0);
        // Every stored point must have each coordinate strictly between 0 and 1 after the move, so
        // a single stored copy that is still on the page passes.
        for (Object o : path)
            assertTrue("on the page: " + ((Vec2) o).x + "," + ((Vec2) o).y, ((Vec2) o).x > 0 && ((Vec2) o).x < 1 && ((Vec2) o).y > 0 && ((Vec2) o).y < 1);
        // Only the first point is compared; assertMoved checks the direction and rough size of the
        // shift.
        assertMoved(before, (Vec2) path.get(0));
    }

    /** Moving a saved arrow keeps its ends inside its moved rectangle. */
    @Test
    public void movedArrowKeepsItsEndsInItsRect() throws Exception {
        // Tool 110 stores an arrow (see arrowRectangleEllipse in PdfActivityV2Test), drawn with
        // the same diagonal drag.
        PdfActivityV2 a = drawAndSave(110);
        Vec2 before = saved().getLinePoint1();
        move(a);
        Annotation2 arrow = saved();
        // The check reads x and y as the rectangle's origin and z and w as its width and height,
        // so each end must fall inside that box.
        Vec4 r = arrow.getRect();
        for (Vec2 p : new Vec2[] {arrow.getLinePoint1(), arrow.getLinePoint2()})
            assertTrue("end " + p.x + "," + p.y + " in " + r.x + "," + r.y + "," + r.z + "," + r.w,
                    p.x >= r.x && p.x <= r.x + r.z && p.y >= r.y && p.y <= r.y + r.w);
        assertMoved(before, arrow.getLinePoint1());
    }

    /**
     * Opens a one-page PDF, picks the given tool, drags a diagonal from (200, top+300) to (400,
     * top+500) and taps done.
     */
    private static PdfActivityV2 drawAndSave(int tool) throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Move"));
        View root = a.getWindow().getDecorView();
        // The page's top within the reader view is added to each y, so the shape lands at the same
        // place on the page.
        float top = a.pdfFragment.readerView.getDisplayedView().getTop();
        ViewerFixture.last(root, tool).performClick();
        ViewerFixture.drag(a.pdfFragment.readerView, 200, top + 300, 250, top + 350, 300, top + 400, 350, top + 450, 400, top + 500);
        ViewerFixture.last(root, 2000).performClick();
        ViewerFixture.idle(1500);
        return a;
    }

    private static Annotation2 saved() {
        // Expects at least one stored annotation; with none, get(0) throws.
        return (Annotation2) ViewerFixture.document.getPagesCopy().get(0);
    }

    /** Taps the drawing, drags it 100 px right and down, and taps off it. */
    private static void move(PdfActivityV2 a) throws Exception {
        float top = a.pdfFragment.readerView.getDisplayedView().getTop();
        // A same-point drag at (300, top+400), the middle of the drawn diagonal, acts as a tap
        // that selects the shape.
        ViewerFixture.drag(a.pdfFragment.readerView, 300, top + 400, 300, top + 400);
        ViewerFixture.idle(500);
        // Drags from the selected point to (400, top+500), which is 100 px right and 100 px down,
        // with the end point given twice.
        ViewerFixture.drag(a.pdfFragment.readerView, 300, top + 400, 350, top + 450, 400, top + 500, 400, top + 500);
        ViewerFixture.idle(500);
        // A tap at (600, top+900), away from the shape, releases it; the long idle lets the change
        // reach the document before saved() reads it.
        ViewerFixture.drag(a.pdfFragment.readerView, 600, top + 900, 600, top + 900);
        ViewerFixture.idle(1500);
    }

    private static void assertMoved(Vec2 before, Vec2 after) {
        // The shift is measured in page fractions rather than pixels, so only ranges are checked:
        // x must grow by 0.05 to 0.3 and y by 0.03 to 0.2 for the 100 px drag.
        assertTrue("moved right and down: " + before.x + "," + before.y + " -> " + after.x + "," + after.y,
                after.x - before.x > 0.05 && after.x - before.x < 0.3 && after.y - before.y > 0.03 && after.y - before.y < 0.2);
    }

    /** Robolectric's frames carry no drawing time: gives them the clock's, so the palm rest's animations run. */
    private static void animate(View root) throws InterruptedException {
        Object info = ReflectionHelpers.getField(root, "mAttachInfo");
        // Fifteen rounds of 50 ms, about 750 ms of frames, each stamped with the current uptime
        // before the looper idles.
        for (int i = 0; i < 15; i++) {
            ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
            ViewerFixture.idle(50);
        }
    }
}
