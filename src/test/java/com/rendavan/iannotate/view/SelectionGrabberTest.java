package com.rendavan.iannotate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;
import com.rendavan.iannotate.model.PageText;
import com.rendavan.iannotate.model.TextBlock;
import com.rendavan.iannotate.model.TextLine;
import com.rendavan.iannotate.mupdf.TextChar;
import com.rendavan.iannotate.mupdf.TextWord;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Which characters and words a selection box takes from one block of three lines:
 * "ab cd" / "ef gh" / "ij kl", 10 points a character, lines at y 100, 120 and 140 (12 high).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectionGrabberTest {

    private static PageText page() {
        PageText page = new PageText();
        page.blocks = new TextBlock[] {block(100)};
        return page;
    }

    /** The three lines of text, the first at y {@code y}. */
    private static TextBlock block(float y) {
        String[] text = {"ab cd", "ef gh", "ij kl"};
        TextBlock block = new TextBlock(0);
        block.lines = new TextLine[3];
        for (int i = 0; i < 3; i++) {
            float top = y + 20 * i;
            TextLine line = new TextLine();
            line.words = new TextWord[] {new TextWord(), new TextWord()};
            for (int c = 0; c < 5; c++)
                if (c != 2) line.words[c / 3].Add(new TextChar(10 + 10 * c, top, 20 + 10 * c, top + 12, text[i].charAt(c)));
            block.lines[i] = line;
        }
        return block;
    }

    /** Characters as they come, whole words in brackets, lines split by '|'. */
    private static String select(SelectionGrabber grabber) {
        List<String> lines = new ArrayList<>();
        StringBuilder[] line = new StringBuilder[1];
        assertTrue(grabber.selectText(new TextSelectionListener() {
            public void onChar(TextChar c, TextWord w, TextLine l) { line[0].append(c.c); }
            public void onWord(TextWord word) { line[0].append('[').append(word.w).append(']'); }
            public void onStartLine() { line[0] = new StringBuilder(); }
            public void onEndLine() { lines.add(line[0].toString()); }
        }));
        return String.join("|", lines);
    }

    @Test
    public void boxTakesCharactersOnTheEdgeLinesAndWholeWordsBetween() {
        // From x 22 on the first line to x 48 on the last: "b" and "k" straddle a bound and are dropped.
        assertEquals("cd|[ef][gh]|ij", select(new SelectionGrabber(new RectF(22, 105, 48, 145), page(), null)));
        // A backwards drag on one line takes the range between both edges.
        assertEquals("fg", select(new SelectionGrabber(new RectF(55, 122, 15, 128), page(), null)));
        // A corner right of the text snaps to the block; its last line is then taken to the corner's x.
        assertEquals("cd|[ef][gh]|ijkl", select(new SelectionGrabber(new RectF(22, 105, 200, 145), page(), null)));
        // An upward drag is put in reading order, and the inversion is reported: the upper line
        // is taken from the upper point's x (48), the lower line up to the lower point's x (22).
        int[] inverted = {0};
        SelectionGrabber up = new SelectionGrabber(new RectF(22, 145, 48, 105), page(), null);
        up.selectionListener = () -> inverted[0]++;
        assertEquals("d|[ef][gh]|i", select(up));
        assertEquals(1, inverted[0]);
    }

    @Test
    public void selectionAcrossBlocksRunsInBlockOrder() {
        // Block 0 sits below block 1 on the page (a second column, say). The box runs from x 22 on
        // block 1's middle line down to x 48 on block 0's middle line, as the page orders it.
        PageText page = new PageText();
        page.blocks = new TextBlock[] {block(200), block(100)};
        assertEquals("h|[ij][kl]|[ab][cd]|e", select(new SelectionGrabber(new RectF(22, 125, 48, 225), page, null)));
    }

    @Test
    public void boxOffTheTextSelectsNothingAndOffersTheLastSelectionBack() {
        SelectionGrabber.clearSharedSelection();
        RectF accepted = new RectF(22, 105, 48, 145);
        select(new SelectionGrabber(accepted, page(), null));
        SelectionGrabber off = new SelectionGrabber(new RectF(300, 300, 400, 400), page(), null);
        List<RectF> offered = new ArrayList<>();
        off.selectionResetter = offered::add;
        assertFalse(off.selectText(null));
        assertEquals(1, offered.size());
        assertEquals(accepted, offered.get(0));
    }
}
