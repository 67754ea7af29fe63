package com.rendavan.iannotate.fragment;

import android.view.View;

final class SubmenuToggleClick implements View.OnClickListener {
    final PdfFragment2 fragment;

    SubmenuToggleClick(PdfFragment2 pdfFragment2) {
        this.fragment = pdfFragment2;
    }

    @Override
    public final void onClick(View v) {
        // Turns wrist mode on when it is off, otherwise hides it.
        PdfFragment2.toggleWristMode(this.fragment);
    }
}
