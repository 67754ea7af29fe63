/*
 * Forwards ink stroke start, move and end events to the PdfFragment2 reader view's touch_start,
 * touch_move and touch_up. The fixed offset is added to y only, so a touch at (5, 5) with offset
 * 20 reaches the reader as (5, 25).
 */
package com.rendavan.iannotate.fragment;

import android.graphics.PointF;

import com.rendavan.iannotate.view.InkDrawListener;

final class DocTouchForwarder implements InkDrawListener {
    final int offset;
    final PdfFragment2 fragment;

    DocTouchForwarder(PdfFragment2 pdfFragment2, int i) {
        this.fragment = pdfFragment2;
        this.offset = i;
    }

    @Override
    public final void onStrokeEnd() {
        this.fragment.readerView.touch_up();
    }

    @Override
    public final void onStrokeStart(PointF touch) {
        this.fragment.readerView.touch_start(touch.x, ((float) this.offset) + touch.y);
    }

    @Override
    public final void onStrokeMove(PointF touch) {
        this.fragment.readerView.touch_move(touch.x, ((float) this.offset) + touch.y);
    }
}
