/*
 * Magnifier view for PdfFragment whose tap exits the fragment's action mode; constructor arguments
 * go straight to MagnifierView.
 */
package com.rendavan.iannotate.fragment;

import android.content.Context;

import com.rendavan.iannotate.view.MagnifierView;

final class ToggleOverlayView extends MagnifierView {
    final PdfFragment fragment;

    ToggleOverlayView(PdfFragment pdfFragment, Context context, int i, float f, float f2) {
        super(context, i, f, f2);
        this.fragment = pdfFragment;
    }

    @Override
    public final void onTap() {
        this.fragment.exitActionMode(true);
    }
}
