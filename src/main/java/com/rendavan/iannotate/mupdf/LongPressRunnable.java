/*
 * Calls the reader view's handleLongPress when run, so the long-press handling can be passed
 * around as a Runnable.
 */
package com.rendavan.iannotate.mupdf;

class LongPressRunnable implements Runnable {
    private final MuPDFReaderView readerView;

    LongPressRunnable(MuPDFReaderView readerView) {
        this.readerView = readerView;
    }

    @Override
    public void run() {
        readerView.handleLongPress();
    }
}
