package com.rendavan.iannotate.fragment;

import android.view.View;

final class SubmenuToggleClick implements View.OnClickListener {
    final PdfFragment2 fragment;

    SubmenuToggleClick(PdfFragment2 pdfFragment2) {
        this.fragment = pdfFragment2;
    }

    @Override
    public final void onClick(View v) {
        // Passes current submenu visibility so the wrist controller toggles from it.
        this.fragment.wristController.toggle(PdfFragment2.isSubmenuVisible(this.fragment));
    }
}
