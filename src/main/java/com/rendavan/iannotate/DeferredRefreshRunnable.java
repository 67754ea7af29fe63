/*
 * Restores the activity's tab layout when run, so the restore can be posted and done later.
 */
package com.rendavan.iannotate;

final class DeferredRefreshRunnable implements Runnable {
    final PdfActivity activity;

    DeferredRefreshRunnable(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final void run() {
        activity.restoreTabLayout();
    }
}
