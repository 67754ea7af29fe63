/*
 * Runs when a text markup save completes. Highlight, underline and strike-out modes map to MARKUP,
 * and a MarkupSaveRunnable is posted on the reader's handler 100 ms later to report it.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.model.CompletionCallback;

class MarkupSaveCallback implements CompletionCallback {
    final MuPDFReaderView readerView;
    private final MuPDFView.Mode mode;

    MarkupSaveCallback(MuPDFReaderView readerView, MuPDFView.Mode mode) {
        this.readerView = readerView;
        this.mode = mode;
    }

    @Override
    public void onComplete(Object result) {
        Annotation.Type type = null;
        // Only the three markup modes set a type; any other mode leaves it null and nothing is
        // posted.
        switch (mode) {
            case MarkupHighlight:
            case MarkupUnderline:
            case MarkupStrikeOut:
                type = Annotation.Type.MARKUP;
                break;
        }
        if (type != null) {
            readerView.handler.postDelayed(new MarkupSaveRunnable(this, type), 100);
        }
    }
}
