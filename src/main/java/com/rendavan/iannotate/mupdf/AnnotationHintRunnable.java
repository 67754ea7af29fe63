/*
 * Shows the shape hint when the displayed page has no annotation and the hint is not already
 * flagged as shown, then sets the reader's shared annotationHintShown flag.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.util.IAnnotateUtils;

class AnnotationHintRunnable implements Runnable {
    private final MuPDFReaderView readerView;

    AnnotationHintRunnable(MuPDFReaderView readerView) {
        this.readerView = readerView;
    }

    @Override
    public void run() {
        if (!((MuPDFPageView)readerView.getDisplayedView()).doesAnnotationExist() && !readerView.annotationHintShown) {
            IAnnotateUtils.showShapeHint(readerView.getContext());
            readerView.annotationHintShown = true;
        } else {
            // Clearing the flag here means that, on a page with no annotations, runs alternate
            // between showing the hint and resetting.
            readerView.annotationHintShown = false;
        }
    }
}
