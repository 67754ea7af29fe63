package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.rendavan.android.iannotate.R;
import com.rendavan.annotate.AnnotationCreator;
import com.rendavan.annotation.Annotation2;
import com.rendavan.iannotate.view.AlignmentSelector;
import com.rendavan.iannotate.view.IAOptionView;
import com.rendavan.iannotate.view.TypeWriterView;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Text typed with the typewriter tool (108) is stored as a free-text annotation in the chosen style. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi-qwerty")
public class TypewriterTest {
    @After
    public void stop() {
        AppFixture.reset();
    }

    @Test
    public void typeStyledText() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Type here"));
        TypeWriterView box = placeBox(a);
        // With a hardware keyboard the style panel opens beside the box: pick blue, size 12, centred.
        assertTrue(a.typewriterStyleView.isShown());
        a.typewriterStyleView.findViewWithTag(4).performClick();
        ViewerFixture.first(a.typewriterStyleView, IAOptionView.class).performClick();
        ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        sizes.performItemClick(null, 3, 3);
        ViewerFixture.first(a.typewriterStyleView, AlignmentSelector.class).getChildAt(1).performClick();
        EditText editor = ReflectionHelpers.getField(box, "editor");
        editor.setText("Hello typed");
        idleWithin(500);
        // BACK (or key 10001) on the editor ends typewriter editing.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ViewerFixture.idle(1500);
        List<?> stored = ViewerFixture.document.getPagesCopy();
        assertEquals(1, stored.size());
        Annotation2 text = (Annotation2) stored.get(0);
        assertEquals("typewriter", text.getAnnoType());
        assertEquals("Hello typed", text.getContents());
        assertEquals(AnnotationCreator.toColor(0xff28aae1, 255).toList(), text.getColor().toList());
        assertEquals(12.0, text.getProperty("fontSize"));
        assertEquals(Gravity.CENTER_HORIZONTAL, editor.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    /** The box grows with each typed line (it kept one line's height). */
    @Test
    public void boxGrowsWithLines() throws Exception {
        TypeWriterView box = placeBox(ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Type here")));
        EditText editor = ReflectionHelpers.getField(box, "editor");
        editor.append("One");
        idleWithin(300);
        int oneLine = box.getHeight();
        editor.append("\nTwo\nThree");
        idleWithin(300);
        assertTrue("3 lines " + box.getHeight() + ", 1 line " + oneLine, box.getHeight() > oneLine + editor.getLineHeight());
    }

    /** Picks the typewriter and taps low on the page (under where the keyboard would be), which lets the looper idle: no layout pass without end. */
    private static TypeWriterView placeBox(PdfActivityV2 a) throws InterruptedException {
        ViewerFixture.last(a.getWindow().getDecorView(), 108).performClick();
        View page = a.pdfFragment.readerView.getDisplayedView();
        long t = SystemClock.uptimeMillis();
        a.pdfFragment.readerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, page.getTop() + 900, 0));
        a.pdfFragment.readerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, page.getTop() + 900, 0));
        idleWithin(1000);
        return ViewerFixture.first(page, TypeWriterView.class);
    }

    /** As ViewerFixture.idle, but fails when the main looper's due tasks never end (each posts the next). */
    private static void idleWithin(long ms) throws InterruptedException {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 50) {
            ShadowSystemClock.advanceBy(50, TimeUnit.MILLISECONDS);
            for (int i = 0; !looper.isIdle(); i++) {
                assertTrue("the main looper idles", i < 5000);
                looper.runOneTask();
            }
            ViewerFixture.frame(ViewerFixture.current.getWindow().getDecorView());
            Thread.sleep(50);
        }
    }
}
