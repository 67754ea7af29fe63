/*
 * When run, asks the fragment's reader view to refresh the high-quality rendering of its views.
 */
package com.rendavan.iannotate.fragment;

final class UpdateHqRunnable implements Runnable {
    final PdfFragment fragment;

    UpdateHqRunnable(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void run() {
        fragment.readerView.updateHqOfViews();
    }
}
