/*
 * When an operation completes, selects the stored annotation in whichever page view the reader
 * displays at that moment. That view must be a MuPDFPageView, and the result argument is ignored.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.model.CompletionCallback;

class SelectAnnotationCallback implements CompletionCallback {
    private final MuPDFReaderView readerView;
    private final Annotation annotation;

    SelectAnnotationCallback(MuPDFReaderView readerView, Annotation annotation) {
        this.readerView = readerView;
        this.annotation = annotation;
    }

    @Override
    public void onComplete(Object result) {
        ((MuPDFPageView)readerView.getDisplayedView()).selectAnnotation(annotation);
    }
}
