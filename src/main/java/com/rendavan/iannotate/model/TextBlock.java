/*
 * Groups the TextLine objects of one page and computes their combined bounding box. getBounds asks
 * each non-null line for its own rectangle and grows a box around them all. When there are no
 * lines it falls back to the bounds field.
 */
package com.rendavan.iannotate.model;

import android.graphics.RectF;

public class TextBlock {

    private static final String TAG = TextBlock.class.getSimpleName();

    private int pageNumber;
    private RectF bounds;
    public int index;
    public TextLine[] lines;

    private TextBlock() {
    }

    public TextBlock(int pageNo) {
        this.pageNumber = pageNo;
    }

    public final RectF getBounds() {
        // With no lines there is nothing to combine, so the bounds field is returned unchanged.
        if (lines == null || lines.length <= 0)
            return bounds;

        float left, top, right, bottom;
        left = top = right = bottom = 0;

        // Seeds the box from the first non-null line rather than from zeros, so a block away from
        // the origin is not stretched to 0,0. If every line is null, the seed stays 0,0,0,0.
        if (lines.length > 0) {
            TextLine firstLine = lines[0];
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] != null) {
                    firstLine = lines[i];
                    break;
                }
            }
            if (firstLine != null) {
                RectF r = firstLine.getBounds();
                left = r.left;
                top = r.top;
                right = r.right;
                bottom = r.bottom;
            }
        }
        TextLine[] allLines = lines;
        int i = allLines.length;
        // Widens the seed to cover every non-null line. For example, lines (10,20,50,30) and
        // (12,32,40,42) give (10,20,50,42).
        for (int j = 0; j < i; j++) {
            TextLine line = allLines[j];
            if ((line != null) && (line != null)) {
                RectF r = line.getBounds();
                if (r.left < left)
                    left = r.left;
                if (r.top < top)
                    top = r.top;
                if (r.right > right)
                    right = r.right;
                if (r.bottom > bottom)
                    bottom = r.bottom;
            }
        }

        return new RectF(left, top, right, bottom);
    }
}
