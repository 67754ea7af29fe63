/*
 * Reacts to finished annotation loading by fetching the reader view's full annotation list again,
 * passing it and the document's page count to the landmark view when one exists, and then focusing
 * a pending annotation if one is selected.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.CompletionCallback;

import java.util.ArrayList;

final class AnnotationsLoadedListener2 implements CompletionCallback {
    final PdfFragment2 owner;

    AnnotationsLoadedListener2(PdfFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete(Object param) {
        // The callback's argument is not used; the list comes straight from the reader view.
        ArrayList annotationList = owner.readerView.getAllIA4Annotations();
        if (owner.landmarkView != null) {
            owner.landmarkView.setAnnotationsList(annotationList);
            owner.landmarkView.setTotalPages(owner.core.countPages());
        }
        // A value of -1 means no annotation is waiting for focus.
        if (owner.selectedAnnotationId != -1) {
            owner.focusPendingAnnotation();
        }
    }
}
