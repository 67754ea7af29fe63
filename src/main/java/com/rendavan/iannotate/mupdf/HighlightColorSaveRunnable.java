/*
 * When run, saves a highlight color to the app preferences under the key "highlight color".
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.util.AppPreferences;

class HighlightColorSaveRunnable implements Runnable {
    private final MuPDFReaderView readerView;
    private final Object value;

    HighlightColorSaveRunnable(MuPDFReaderView readerView, Object value) {
        this.readerView = readerView;
        this.value = value;
    }

    @Override
    public void run() {
        // The value must be an Integer; any other type fails the cast, and null fails on unboxing.
        AppPreferences
                .getInstance(readerView.getContext())
                .putInt("highlight color", (Integer) value);
    }
}
