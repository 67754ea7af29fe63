/*
 * When run, has the reader apply a ViewUpdateMapper to its children, calling update on each
 * MuPDFView.
 */
package com.rendavan.iannotate.mupdf;

class ViewUpdateRunnable implements Runnable {
    private final MuPDFReaderView readerView;

    ViewUpdateRunnable(MuPDFReaderView readerView) {
        this.readerView = readerView;
    }

    @Override
    public void run() {
        readerView.applyToChildren(new ViewUpdateMapper(ViewUpdateRunnable.this));
    }
}
