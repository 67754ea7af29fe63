/*
 * Runnable bound to PdfFragment2 that asks the fragment's reader view, as read at run time, to
 * select the stored annotation. The selection therefore happens whenever the Runnable is run, not
 * when it is built.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.mupdf.Annotation;

final class DeferredAnnotationSelector implements Runnable {
    final Annotation annotToSel;
    final PdfFragment2 fragment;

    DeferredAnnotationSelector(PdfFragment2 pdfFragment2, Annotation annotation) {
        this.fragment = pdfFragment2;
        this.annotToSel = annotation;
    }

    @Override
    public final void run() {
        this.fragment.readerView.selectAnnotationInPageView(this.annotToSel);
    }
}
