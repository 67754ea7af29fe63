package com.rendavan.iannotate;

import android.view.View;

/**
 * Posted at the end of onCreate: hides the missing-file overlay, then shows it again only if the
 * file of the current tab is really missing.
 */
final class PdfHideOverlayRunnable implements Runnable {
    final PdfActivity activity;

    PdfHideOverlayRunnable(PdfActivity pdfActivity) {
        activity = pdfActivity;
    }

    @Override
    public final void run() {
        activity.fileCloseLayout.setVisibility(View.GONE);
        activity.checkFileExists();
    }
}
