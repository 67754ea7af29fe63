package com.rendavan.iannotate;

import android.view.View;

/**
 * The "read mode" item of the active tab's menu: enters or leaves read mode.
 */
final class ToggleSearchClickListener implements View.OnClickListener {
    final PdfActivity activity;

    ToggleSearchClickListener(PdfActivity pdfActivity) {
        activity = pdfActivity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.tabContextMenu != null) {
            activity.tabContextMenu.dismiss();
        }
        activity.toggleReadMode();
    }
}
