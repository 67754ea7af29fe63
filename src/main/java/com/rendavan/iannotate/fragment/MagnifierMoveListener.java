/*
 * Callback that ReaderEventHandler hands to the reader while scrolling the page up to make room
 * for the ink magnifier. Once the view has moved, it shows the magnifier with the touch y shifted
 * up by the stored amounts.
 */
package com.rendavan.iannotate.fragment;

import android.graphics.Point;

import com.rendavan.iannotate.mupdf.ReaderView;

final class MagnifierMoveListener implements ReaderView.OnViewMovedUpListener {
    final int adjustedTouchPointX;
    final int adjustedTouchPointY;
    final int amountToMovePage;
    final Point boxDim;
    final int moveByX;
    final float tmpX;
    final float tmpY;
    final ReaderEventHandler readerHandler;

    /**
     * Arguments are stored in order, so from ReaderEventHandler adjustedTouchPointX receives the
     * page move amount, amountToMovePage the extra height, moveByX the window width and
     * adjustedTouchPointY the window height.
     */
    MagnifierMoveListener(ReaderEventHandler readerEventHandler, float f, float f2, int i, int i2, int i3, int i4, Point point) {
        this.readerHandler = readerEventHandler;
        this.tmpX = f;
        this.tmpY = f2;
        this.adjustedTouchPointX = i;
        this.amountToMovePage = i2;
        this.moveByX = i3;
        this.adjustedTouchPointY = i4;
        this.boxDim = point;
    }

    @Override
    public final void onViewMovedUp() {
        // With y 950, page move 300 and extra height 50, the magnifier is placed at y 950 − (300 +
        // 2×50) = 550. The last argument is true here, whereas the in-place path passes false.
        this.readerHandler.fragment.showMagnifier(this.tmpX, this.tmpY - ((float) (this.adjustedTouchPointX + (this.amountToMovePage * 2))), this.moveByX, this.adjustedTouchPointY, this.boxDim, true);
    }
}
