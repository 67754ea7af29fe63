/*
 * Magnifier view for PdfFragment2 whose tap calls registerCallbacks(true) on the fragment;
 * constructor arguments go straight to MagnifierView.
 */
package com.rendavan.iannotate.fragment;

import android.content.Context;

import com.rendavan.iannotate.view.MagnifierView;

final class ScrollOverlayView extends MagnifierView {
    final PdfFragment2 fragment;

    ScrollOverlayView(PdfFragment2 pdfFragment2, Context context, int i, float f, float f2) {
        super(context, i, f, f2);
        this.fragment = pdfFragment2;
    }

    @Override
    public final void onTap() {
        this.fragment.registerCallbacks(true);
    }
}
