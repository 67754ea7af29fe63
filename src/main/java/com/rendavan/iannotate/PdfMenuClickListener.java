package com.rendavan.iannotate;

import android.view.View;

/**
 * The "full screen" item of the active tab's menu.
 */
final class PdfMenuClickListener implements View.OnClickListener {
    final PdfActivity activity;

    PdfMenuClickListener(PdfActivity pdfActivity) {
        activity = pdfActivity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.tabContextMenu != null) {
            activity.tabContextMenu.dismiss();
        }
        activity.pdfFragment.enterFullScreen();
    }
}
