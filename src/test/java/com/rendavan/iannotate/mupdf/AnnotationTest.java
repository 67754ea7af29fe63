package com.rendavan.iannotate.mupdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The order in which a page tries its annotations under a tap, and the PDF dates they carry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotationTest {

    private static Annotation at(Annotation.Type type, long created) {
        Annotation a = new Annotation("", 10, 10, 100, 100, type.getValue(), 0, 0, 0, 1, 0, 1, 0, 600, 800);
        a.setCreatedDate(created);
        return a;
    }

    @Test
    public void tapOrderIsMarkupLinesFirstThenHighlightsShapesTypewriterNotesAndOldestFirst() {
        Annotation note = at(Annotation.Type.TEXT, 1), typed = at(Annotation.Type.FREETEXT, 1),
                newInk = at(Annotation.Type.INK, 9), oldSquare = at(Annotation.Type.SQUARE, 2),
                highlight = at(Annotation.Type.HIGHLIGHT, 1), strikeout = at(Annotation.Type.STRIKEOUT, 5),
                underline = at(Annotation.Type.UNDERLINE, 3);
        List<Annotation> page = new ArrayList<>(Arrays.asList(note, typed, newInk, oldSquare, highlight, strikeout, underline));
        // As MuPDFPageView.sortAnnotations chains them: priority, then created date.
        page.sort(new SortAnnotation(null, Arrays.asList(new SortPriority(null), new SortCreatedDate(null))));
        assertArrayEquals(new Annotation[] {underline, strikeout, highlight, oldSquare, newInk, typed, note}, page.toArray());
    }

    @Test
    public void parcelReadsBackTheAnnotationAndWhatFollowsIt() {
        Annotation a = at(Annotation.Type.SQUARE, 1);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        a.writeToParcel(parcel, 0);
        parcel.writeInt(42);
        parcel.setDataPosition(0);
        Annotation copy = new Annotation(parcel);
        assertEquals(new android.graphics.RectF(a), new android.graphics.RectF(copy));
        assertEquals(a.type, copy.type);
        assertEquals(42, parcel.readInt());
        parcel.recycle();
    }

    @Test
    public void searchHitReadsEveryCharacterInsideItsBox() {
        // "ab" where 'b' ends higher than 'a': both lie inside the hit box, so both are read.
        TextWord word = new TextWord();
        word.Add(new TextChar(10, 10, 20, 30, 'a'));
        word.Add(new TextChar(20, 10, 30, 28, 'b'));
        assertEquals("ab", word.getSubString(new android.graphics.RectF(10, 10, 30, 30)));
    }

    @Test
    public void pdfDatesAreReadWithTheirOffsetAndWrittenBackReadable() {
        Annotation a = at(Annotation.Type.INK, 0);
        a.setCreatedDateStr("D:20150102030405+05'30'");
        assertEquals(1420148045000L, a.getCreatedDate());
        // An empty modified date falls back to the created one; an unreadable one changes nothing.
        a.setLastModifiedDateStr("");
        assertEquals(1420148045000L, a.getLastModifiedDate());
        a.setLastModifiedDateStr("yesterday");
        assertEquals(1420148045000L, a.getLastModifiedDate());
        // What is written for the PDF reads back as the same instant.
        Annotation copy = at(Annotation.Type.INK, 0);
        copy.setCreatedDateStr(a.getCreatedDateInPdfDateFormat());
        assertEquals(a.getCreatedDate(), copy.getCreatedDate());
    }
}
