/*
 * Runnable that selects one annotation in the reader's page view when run. It reads
 * owner.readerView at run time, not at construction, so it uses whichever reader view the fragment
 * holds at that moment.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.mupdf.Annotation;

public final class AnnotationSelector implements Runnable {
    final Annotation annotation;
    final PdfFragment owner;

    public AnnotationSelector(PdfFragment owner, Annotation annotation) {
        this.owner = owner;
        this.annotation = annotation;
    }

    @Override
    public final void run() {
        this.owner.readerView.selectAnnotationInPageView(this.annotation);
    }
}
