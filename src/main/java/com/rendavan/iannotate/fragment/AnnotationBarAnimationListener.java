/*
 * Runs when the main menu's hide animation ends. It removes the menu from layout. On tablets it
 * also gives the menu top padding equal to the document-name label height, tints the name label,
 * and slides the name container down.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rendavan.android.iannotate.R;

final class AnnotationBarAnimationListener implements Animation.AnimationListener {
    final PdfFragment fragment;

    AnnotationBarAnimationListener(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE, unlike INVISIBLE, also frees the menu's space in the layout.
        fragment.mainMenuLayout.setVisibility(View.GONE);
        // On phones only the hide above takes effect.
        if (fragment.isTablet) {
            // Top padding is the doc_name_label_height dimension, so the menu's content starts
            // below that height.
            fragment.mainMenuLayout.setPadding(0, fragment.getResources().getDimensionPixelSize
                    (R.dimen.doc_name_label_height), 0, 0);

            // Pink marks a document that pdfHost shows in read (reflow) mode. Every other
            // document gets orange.
            if (fragment.pdfHost.isReflowSupported(fragment.documentUri.getPath())) {
                fragment.documentNameText.setBackgroundColor(fragment.getResources().getColor(R.color.pink));
            } else {
                fragment.documentNameText.setBackgroundColor(fragment.getResources().getColor(R.color.orange));
            }

            final Animation slideInRightAnimation = AnimationUtils.loadAnimation(fragment.getActivity(),
                    R.anim.slide_down);

            // ShowViewAnimationListener sets nameContainer to VISIBLE only when this slide-down
            // ends.
            slideInRightAnimation.setAnimationListener(new ShowViewAnimationListener(this));

            fragment.nameContainer.startAnimation(slideInRightAnimation);

        }
    }
}
