/*
 * Runs once the page view has finished its free-text switch after an annotation tap. It records
 * the tapped view's index as the page's selection and opens a popup showing that annotation's
 * text, anchored to the tapped view.
 */
package com.rendavan.annotate;

import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.view.PinAnnotationView;

final class SwitchCompleteListener implements CompletionCallback {

    final int clickedIndex;

    final View clickedView;

    final AnnotationClickListener parentListener;

    SwitchCompleteListener(AnnotationClickListener clickHandler, View view, int index) {

        parentListener = clickHandler;
        clickedView = view;
        clickedIndex = index;

    }

    @Override
    public final void onComplete(Object obj) {

        PinAnnotationView annotationView = (PinAnnotationView) clickedView;

        parentListener.layoutManager.pageView.getResources().getString(R.string.device_type);

        // Set only here, after the switch, so updateFreeTextOnSwitch received the selection from
        // before the tap.
        parentListener.layoutManager.pageView.mSelectedAnnotationIndex = clickedIndex;

        parentListener.layoutManager.pageView.showPopUp(annotationView.getAnnotation().getText(), annotationView);

    }

}
