package com.rendavan.iannotate;

import android.widget.PopupWindow;

/**
 * Forgets the active tab's menu once it is dismissed.
 */
final class PopupDismissListener implements PopupWindow.OnDismissListener {
    final PdfActivity activity;

    PopupDismissListener(PdfActivity pdfActivity) {
        activity = pdfActivity;
    }

    @Override
    public final void onDismiss() {
        activity.tabContextMenu = null;
    }
}
