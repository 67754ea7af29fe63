/*
 * Posted by MarkupSaveCallback, it notifies the reader's page view listener that a markup
 * annotation of the stored type was saved.
 */
package com.rendavan.iannotate.mupdf;

class MarkupSaveRunnable implements Runnable {
    private final MarkupSaveCallback callback;
    private final Annotation.Type type;

    MarkupSaveRunnable(MarkupSaveCallback callback, Annotation.Type type) {
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void run() {
        callback.readerView.pageViewListener.onAnnotationSaveComplete(type);
    }
}
