/*
 * Runnable that tells the PdfFragment2 reader view, as read when run, to refresh the high-quality
 * rendering of its views.
 */
package com.rendavan.iannotate.fragment;

final class HqUpdater implements Runnable {
    final PdfFragment2 fragment;

    HqUpdater(PdfFragment2 pdfFragment2) {
        this.fragment = pdfFragment2;
    }

    @Override
    public final void run() {
        this.fragment.readerView.updateHqOfViews();
    }
}
