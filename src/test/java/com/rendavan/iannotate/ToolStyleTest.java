/*
 * Checks that a tool's colour, thickness and opacity, as picked in its palette, go into the
 * annotations it draws. The picks are saved per tool in AppPreferences and survive reopening the
 * viewer. chooseInkStyle and the shape loop open a palette by tapping a tool twice and pick by
 * child position. draw then makes a stroke, taps done (2000) and returns the last stored
 * Annotation2, whose colour assertColor compares channel by channel.
 */
package com.rendavan.iannotate;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.Quad;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.view.AlphaPalette;
import com.rendavan.iannotate.view.IAColorPalette;
import com.rendavan.iannotate.view.ThicknessPickerView;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** A tool's colour, thickness and opacity and their memory per tool. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ToolStyleTest {
    /**
     * Gives the colour at index i of the app's palette strings, parsed to an ARGB int, so the
     * expected values follow the palette instead of being hard-coded.
     */
    private static int palette(int i) {
        return Color.parseColor(Constants.getColorPalette()[i]);
    }

    /**
     * Resets the shared AppFixture state after each test, so every test starts from a fresh
     * sign-in.
     */
    @After
    public void stop() {
        AppFixture.reset();
    }

    /** Taps the ink tool twice (the second tap opens its palette) and picks green, the 4th width (6) and the 2nd opacity (102). */
    private static void chooseInkStyle(PdfActivityV2 a) throws Exception {
        View root = a.getWindow().getDecorView();
        // The first tap selects the tool. The second opens the palette that the reflection below
        // reads.
        ViewerFixture.last(root, 103).performClick();
        ViewerFixture.last(root, 103).performClick();
        // Gives the palette time to be built and laid out before its children are looked up.
        ViewerFixture.idle(300);
        View palette = ReflectionHelpers.getField(ReflectionHelpers.getField(a.pdfFragment, "colorPalette"), "contentView");
        ((ViewGroup) ViewerFixture.first(palette, IAColorPalette.class).getChildAt(0)).getChildAt(3).performClick();
        ((ViewGroup) ViewerFixture.first(palette, ThicknessPickerView.class).getChildAt(3)).getChildAt(0).performClick();
        ((ViewGroup) ViewerFixture.first(palette, AlphaPalette.class).getChildAt(1)).getChildAt(0).performClick();
        // Lets the clicks take effect before the caller draws or reads the preferences.
        ViewerFixture.idle(300);
    }

    /** Draws a stroke with the tool, taps done and returns the annotation the document stored last. */
    private static Annotation2 draw(PdfActivityV2 a, int tool) throws Exception {
        View root = a.getWindow().getDecorView();
        // The tool is tapped only when it is not yet selected. A tap on a selected tool opens its
        // palette instead, which would cover the page during the drag.
        if (!ViewerFixture.last(root, tool).isSelected()) ViewerFixture.last(root, tool).performClick();
        // Five points, 50 ms apart, move down and to the right, giving a stroke long enough for
        // the tool to store.
        ViewerFixture.drag(a.pdfFragment.readerView, 100, 400, 150, 450, 200, 500, 250, 550, 300, 600);
        ViewerFixture.last(root, 2000).performClick();
        // Waits for the annotation to be stored in ViewerFixture.document before its pages are
        // read.
        ViewerFixture.idle(1500);
        List<?> stored = ViewerFixture.document.getPagesCopy();
        return (Annotation2) stored.get(stored.size() - 1);
    }

    /**
     * The Quad carries the colour as fractions of 1: left, top and right are red, green and blue,
     * and bottom is the opacity. An opacity of 102 is expected as 102/255 = 0.4, and the 0.01
     * tolerance absorbs rounding.
     */
    private static void assertColor(int rgb, double alpha, Annotation2 stored) {
        Quad c = stored.getColor();
        assertEquals(Color.red(rgb) / 255.0, c.left, 0.01);
        assertEquals(Color.green(rgb) / 255.0, c.top, 0.01);
        assertEquals(Color.blue(rgb) / 255.0, c.right, 0.01);
        assertEquals(alpha, c.bottom, 0.01);
    }

    @Test
    public void inkStrokeTakesTheChosenStyle() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Ink here"));
        chooseInkStyle(a);
        Annotation2 ink = draw(a, 103);
        assertEquals("ink", ink.getAnnoType());
        // The second opacity choice (102) is stored as 0.4, over the green at palette index 3.
        assertColor(palette(3), 102 / 255.0, ink);
        // The stored pen width is half the picked thickness: the 6 saved under "ink thickness"
        // becomes 3.0.
        assertEquals(3.0, ink.getPenWidth(), 0);
    }

    @Test
    public void styleIsRememberedPerTool() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Ink here"));
        chooseInkStyle(a);
        AppPreferences prefs = AppPreferences.getInstance(a);
        // The picks are saved under keys named after the tool, and the thickness is kept as picked
        // (6), not halved.
        assertEquals(palette(3), prefs.getInt("ink color"));
        assertEquals(6, prefs.getInt("ink thickness"));
        a.finish();
        // Building the viewer again from the same intent reopens the same document with the style
        // read back from the preferences.
        PdfActivityV2 b = Robolectric.buildActivity(PdfActivityV2.class, a.getIntent()).setup().get();
        // Points ViewerFixture at the new viewer, so idle and waitFor draw frames for it and not
        // for the finished one.
        ViewerFixture.current = b;
        ViewerFixture.waitFor(() -> b.pdfFragment.isDocumentShowing());
        ViewerFixture.idle(1000);
        assertColor(palette(3), 102 / 255.0, draw(b, 103));
        // The arrow was never styled here, so it draws in its own colour (palette index 6, full
        // opacity) and not in the ink's.
        Annotation2 arrow = draw(b, 110);
        assertEquals("arrow", arrow.getAnnoType());
        assertColor(palette(6), 1, arrow);
    }

    /** Shapes draw with one shared thickness: picking the arrow again brings back its own (10), not the rectangle's (2). */
    @Test
    public void shapeDrawsWithItsOwnThickness() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Shapes"));
        // Each pair holds a tool id and the index of the thickness row to pick. The arrow (110)
        // gets row 4 and the rectangle (111) row 0; the rectangle is picked last, so it is
        // selected when the loop ends.
        for (int[] toolWidth : new int[][] {{110, 4}, {111, 0}}) {
            ViewerFixture.last(a.getWindow().getDecorView(), toolWidth[0]).performClick();
            ViewerFixture.last(a.getWindow().getDecorView(), toolWidth[0]).performClick();
            ViewerFixture.idle(300);
            View palette = ReflectionHelpers.getField(ReflectionHelpers.getField(a.pdfFragment, "colorPalette"), "contentView");
            ((ViewGroup) ViewerFixture.first(palette, ThicknessPickerView.class).getChildAt(toolWidth[1])).getChildAt(0).performClick();
            ViewerFixture.idle(300);
        }
        // draw has to select the arrow again. Its own thickness of 10 halves to 5.0; the
        // rectangle's 2 would give 1.0.
        assertEquals(5.0, draw(a, 110).getPenWidth(), 0);
    }
}
