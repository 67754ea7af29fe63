/*
 * Posted by InkSaveCallback, it tells the reader's page view listener that an annotation of the
 * stored type was saved.
 */
package com.rendavan.iannotate.mupdf;

class InkSaveRunnable implements Runnable {
    private final InkSaveCallback callback;
    private final Annotation.Type type;

    InkSaveRunnable(InkSaveCallback callback, Annotation.Type type) {
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void run() {
        callback.readerView.pageViewListener.onAnnotationSaveComplete(type);
    }
}
