/*
 * Forwards ink stroke events to the PdfFragment reader view's touch_start, touch_move and
 * touch_up, shifting both coordinates by the same offset. With offset 20, a touch at (5, 5)
 * arrives as (25, 25).
 */
package com.rendavan.iannotate.fragment;

import android.graphics.PointF;

import com.rendavan.iannotate.view.InkDrawListener;

final class PageTouchForwarder implements InkDrawListener {
    final int offset;
    final PdfFragment fragment;

    PageTouchForwarder(PdfFragment pdfFragment, int i) {
        this.fragment = pdfFragment;
        this.offset = i;
    }

    @Override
    public final void onStrokeEnd() {
        this.fragment.readerView.touch_up();
    }

    @Override
    public final void onStrokeStart(PointF touch) {
        this.fragment.readerView.touch_start(((float) this.offset) + touch.x, ((float) this.offset) + touch.y);
    }

    @Override
    public final void onStrokeMove(PointF touch) {
        this.fragment.readerView.touch_move(((float) this.offset) + touch.x, ((float) this.offset) + touch.y);
    }
}
