/*
 * Scrolls the document reader view to the activity's tabIndexHint value, passing false as the
 * second argument.
 */
package com.rendavan.iannotate;

final class ScrollRunnable implements Runnable {
    final PdfActivity activity;

    ScrollRunnable(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final void run() {
        activity.pdfFragment.readerView.scroll(activity.tabIndexHint, false);
    }
}
