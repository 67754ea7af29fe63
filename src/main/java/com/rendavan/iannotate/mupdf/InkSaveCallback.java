/*
 * Runs when an ink or shape annotation save completes. It maps the view mode to an annotation type
 * and, 100 ms later on the reader's handler, posts an InkSaveRunnable that reports that type to
 * the page view listener.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.model.CompletionCallback;

class InkSaveCallback implements CompletionCallback {
    /**
     * Package-private so that InkSaveRunnable can reach the listener through this callback.
     */
    final MuPDFReaderView readerView;
    private final MuPDFView.Mode mode;

    InkSaveCallback(MuPDFReaderView readerView, MuPDFView.Mode mode) {
        this.readerView = readerView;
        this.mode = mode;
    }

    @Override
    public void onComplete(Object result) {
        Annotation.Type type = null;
        // Ink and Drawing give INK, and the three shape modes give SHAPE. Any other mode leaves
        // type null, so nothing is posted.
        switch (mode) {
            case Ink:
            case Drawing:
                type = Annotation.Type.INK;
                break;
            case LineShape:
            case CircleShape:
            case SquareShape:
                type = Annotation.Type.SHAPE;
                break;
        }
        if (type != null) {
            readerView.handler.postDelayed(new InkSaveRunnable(this, type), 100);
        }
    }
}
