/*
 * Holds a magnifier request made before a page move. Once the reader view reports the move is
 * done, it shows the magnifier with y raised by shift + 2 * offsetY and the final flag set to
 * true.
 */
package com.rendavan.iannotate.fragment;

import android.graphics.Point;

import com.rendavan.iannotate.mupdf.ReaderView;

final class ViewMovedUpListener implements ReaderView.OnViewMovedUpListener {
    private final InkMagnifierReaderView owner; private final float x; private final float y; private final int offsetY;
    private final int shift; private final int width; private final int height; private final Point point;
    ViewMovedUpListener(InkMagnifierReaderView owner, float x, float y, int offsetY, int shift, int width, int height, Point point) { this.owner = owner; this.x = x; this.y = y; this.offsetY = offsetY; this.shift = shift; this.width = width; this.height = height; this.point = point; }
    /**
     * E.g. y 950, shift 150, offsetY 50 gives 950 - (150 + 100) = 700 as the magnifier's y.
     */
    @Override public final void onViewMovedUp() { owner.owner.showMagnifier(x, y - (shift + offsetY * 2), width, height, point, true); }
}
