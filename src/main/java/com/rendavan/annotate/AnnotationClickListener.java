/*
 * Handles a tap on an annotation view. It deselects the current annotation, then asks the page
 * view to finish any pending free-text update before SwitchCompleteListener acts on the tapped
 * view.
 */
package com.rendavan.annotate;

import android.view.View;
import android.view.View.OnClickListener;

import com.rendavan.iannotate.util.DebugLog;

final class AnnotationClickListener implements OnClickListener {

    final AnnotationLayout layoutManager;

    @Override
    public final void onClick(View view) {

        // The tag is the view's index in the array given to addAnnotationViews. Unboxing throws if
        // the tag is missing or is not an Integer.
        final int clickedAnnotationId = (Integer) view.getTag();

        DebugLog.e();

        layoutManager.pageView.deselectAnnotation(true);

        int selectedAnnotationId = layoutManager.pageView.mSelectedAnnotationIndex;

        layoutManager.pageView.updateFreeTextOnSwitch(selectedAnnotationId, new SwitchCompleteListener(this, view, clickedAnnotationId));

    }

    AnnotationClickListener(AnnotationLayout annotationlayout) {

        layoutManager = annotationlayout;

    }
}
