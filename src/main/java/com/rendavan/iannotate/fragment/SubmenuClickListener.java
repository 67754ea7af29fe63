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
        // Passes whether the submenu is showing now, so the wrist menu toggles from its present
        // state.
        this.fragment.wristMenu.toggle(PdfFragment.isSubmenuShowing(this.fragment));
    }
}
