package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.util.AppPreferences;

/**
 * Saves the chosen color under the "underline color" preference key; value must be an Integer.
 */
class UnderlineColorSaveRunnable implements Runnable {
    private final MuPDFReaderView readerView;
    private final Object value;

    UnderlineColorSaveRunnable(MuPDFReaderView readerView, Object value) {
        this.readerView = readerView;
        this.value = value;
    }

    @Override
    public void run() {
        // A non-Integer value throws ClassCastException here when the runnable executes.
        AppPreferences
                .getInstance(readerView.getContext())
                .putInt("underline color", (Integer) value);
    }
}
