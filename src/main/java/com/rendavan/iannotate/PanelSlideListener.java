package com.rendavan.iannotate;

import android.view.View;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class PanelSlideListener implements android.support.v4.widget.t {
    final PdfActivity activity;

    PanelSlideListener(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final void a() {
    }

    @Override
    public final void a(View panel) {
        activity.searchFabButton.setSelected(false);
        IAnnotateUtils.hideKeyboard(activity, activity.searchEditText.getWindowToken());
    }

    @Override
    public final void a(float slideOffset) {
    }
}
