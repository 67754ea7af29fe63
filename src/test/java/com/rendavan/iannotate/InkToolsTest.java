package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Annotation2;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The ink tools beside plain ink (notes/jobs.md §2 F5, F6, F14), each reached as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InkToolsTest {
    @After
    public void stop() {
        AppFixture.reset();
    }

    @Test
    public void f5_writingInTheMagnifierMakesInk() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Zoom ink"));
        View root = a.getWindow().getDecorView();
        ViewerFixture.last(root, 103).performClick();
        ViewerFixture.last(root, 104).performClick();
        View page = a.pdfFragment.readerView.getDisplayedView();
        ViewerFixture.drag(a.pdfFragment.readerView, 300, page.getTop() + 300, 300, page.getTop() + 300);
        ViewerFixture.idle(500);
        View box = ViewerFixture.first(root, com.rendavan.iannotate.view.ZoomInkView.class);
        ViewerFixture.drag(box, 60, 60, 100, 80, 140, 100, 180, 120, 220, 140);
        ViewerFixture.last(root, 2000).performClick();
        ViewerFixture.idle(1500);
        List<?> stored = ViewerFixture.document.getPagesCopy();
        assertEquals(1, stored.size());
        assertEquals("ink", ((Annotation2) stored.get(0)).getAnnoType());
    }

    @Test
    public void f6_eraserWipesAStroke() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Erase"));
        View root = a.getWindow().getDecorView();
        ViewerFixture.last(root, 103).performClick();
        float[] stroke = {100, 400, 150, 450, 200, 500, 250, 550, 300, 600};
        ViewerFixture.drag(a.pdfFragment.readerView, stroke);
        ViewerFixture.drag(a.pdfFragment.readerView, 400, 300, 450, 350, 500, 400, 550, 450, 600, 500);
        assertTrue("enabled once there is ink", ViewerFixture.last(root, 1000).isEnabled());
        ViewerFixture.last(root, 1000).performClick();
        ViewerFixture.drag(a.pdfFragment.readerView, stroke);
        ViewerFixture.last(root, 2000).performClick();
        ViewerFixture.idle(1500);
        List<?> stored = ViewerFixture.document.getPagesCopy();
        assertEquals(1, stored.size());
        assertEquals(1, ((Annotation2) stored.get(0)).getPaths().size());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void f14_wristRestIgnoresThePalm() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Wrist"));
        View root = a.getWindow().getDecorView();
        ViewerFixture.last(root, 103).performClick();
        assertTrue("the ink tool shows the wrist button", ViewerFixture.last(root, 2001).isShown());
        ViewerFixture.last(root, 2001).performClick();
        animate(root);
        View rest = a.findViewById(R.id.wrist_layout);
        int[] at = new int[2];
        rest.getLocationInWindow(at);
        assertTrue("the palm rest shows", rest.isShown() && rest.getHeight() > 200);
        ViewerFixture.drag(root, 200, 300, 250, 320, 300, 340, 350, 360, 400, 380);
        float y = at[1] + 100;
        ViewerFixture.drag(root, 200, y, 250, y + 20, 300, y + 40, 350, y + 60, 400, y + 80);
        ViewerFixture.last(root, 2000).performClick();
        ViewerFixture.idle(1500);
        List<?> stored = ViewerFixture.document.getPagesCopy();
        assertEquals(1, stored.size());
        assertEquals("only the stroke above the rest", 1, ((Annotation2) stored.get(0)).getPaths().size());
        animate(root);
        assertTrue("the palm rest goes with the ink tool", rest.getHeight() < 200);
        // Picking ink again brings the palm rest back.
        ViewerFixture.last(root, 103).performClick();
        animate(root);
        assertTrue("the palm rest comes back", rest.isShown() && rest.getHeight() > 200);
    }

    /** Robolectric's frames carry no drawing time: gives them the clock's, so the palm rest's animations run. */
    private static void animate(View root) throws InterruptedException {
        Object info = ReflectionHelpers.getField(root, "mAttachInfo");
        for (int i = 0; i < 15; i++) {
            ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
            ViewerFixture.idle(50);
        }
    }
}
