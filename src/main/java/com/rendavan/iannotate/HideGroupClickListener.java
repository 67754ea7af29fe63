/*
 * On click, hides the file-close layout and calls switchToTab with the currently selected tab as
 * both arguments.
 */
package com.rendavan.iannotate;

import android.view.View;

final class HideGroupClickListener implements View.OnClickListener {
    final PdfActivity activity;

    HideGroupClickListener(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final void onClick(View v) {
        activity.fileCloseLayout.setVisibility(View.GONE);
        activity.switchToTab(activity.selectedTab, activity.selectedTab);
    }
}
