package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.iannotate.util.DebugLog;

final class SubmenuClickListener implements View.OnClickListener {
    final PdfFragment fragment;

    SubmenuClickListener(PdfFragment pdfFragment) {
        this.fragment = pdfFragment;
    }

    @Override
    public final void onClick(View handle) {
        String str = PdfFragment.TAG;
        DebugLog.debug();
        // Shows the wrist menu when it is hidden, otherwise hides it.
        PdfFragment.toggleWristMode(this.fragment);
    }
}
