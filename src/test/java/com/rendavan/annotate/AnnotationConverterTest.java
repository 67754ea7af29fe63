/*
 * Checks the two conversions that AnnotationCreator and AnnotationConverter make between the
 * viewer's packed ARGB integers and kind enum and the stored Quad colour and kind name, running
 * each round trip over a fixed table.
 */
package com.rendavan.annotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.Quad;
import com.rendavan.annotation.Vec4;
import com.rendavan.iannotate.mupdf.Annotation;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Conversions between the viewer's annotations and the stored ones: colours and kind names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotationConverterTest {

    @Test
    public void colourKeepsItsRgbAndTakesAlphaFromTheSeparateValue() {
        // Red 0xFF becomes left as 1.0, green 0x80 becomes top and blue 0x40 becomes right; the
        // separate 0x80 becomes bottom, so the packed top byte 0x20 plays no part.
        Quad q = AnnotationCreator.toColor(0x20FF8040, 0x80);
        assertEquals(1.0, q.left, 1e-6);
        assertEquals(0x80 / 255.0, q.top, 1e-6);
        assertEquals(0x40 / 255.0, q.right, 1e-6);
        assertEquals(0x80 / 255.0, q.bottom, 1e-6);
        // Read back opaque, every 0-255 component unchanged.
        for (int v = 0; v < 256; v++) {
            // Each channel takes every value from 0 to 255 over the loop: for v = 40, red is 40,
            // green 215 and blue 280 & 0xFF = 24. Alpha 10 is stored, yet the result still carries
            // 0xFF.
            int color = 0xFF000000 | v << 16 | (255 - v) << 8 | (v * 7 & 0xFF);
            Annotation2 stored = new Annotation2("ink", AnnotationCreator.toColor(color, 10), 0, new Vec4(0, 0, 1, 1), "me@example.com", new Date());
            assertEquals(color, AnnotationConverter.getColor(stored));
        }
    }

    @Test
    public void eachStoredKindNameMapsToOneViewerKindAndBack() {
        // Names and kinds pair by index; note, typewriter and arrow are the stored names for TEXT,
        // FREETEXT and LINE.
        String[] names = {"ink", "highlight", "underline", "strikeout", "note", "typewriter", "square", "circle", "arrow"};
        Annotation.Type[] kinds = {Annotation.Type.INK, Annotation.Type.HIGHLIGHT, Annotation.Type.UNDERLINE,
                Annotation.Type.STRIKEOUT, Annotation.Type.TEXT, Annotation.Type.FREETEXT, Annotation.Type.SQUARE,
                Annotation.Type.CIRCLE, Annotation.Type.LINE};
        for (int i = 0; i < names.length; i++) {
            assertEquals(kinds[i], AnnotationConverter.parseType(names[i]));
            assertEquals(names[i], AnnotationConverter.typeToName(kinds[i]));
        }
        // Parsing is case-sensitive, and LINE is stored as arrow, so Highlight and line both
        // become UNKNOWN.
        assertEquals(Annotation.Type.UNKNOWN, AnnotationConverter.parseType("Highlight"));
        assertEquals(Annotation.Type.UNKNOWN, AnnotationConverter.parseType("line"));
        // A viewer kind with no stored name gives null.
        assertNull(AnnotationConverter.typeToName(Annotation.Type.SQUIGGLY));
    }
}
