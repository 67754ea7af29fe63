/*
 * Makes the top bar visible once its animation ends, reversing HideViewAnimationListener; during
 * the animation its visibility is left unchanged.
 */
package com.rendavan.iannotate;

import android.view.View;
import android.view.animation.Animation;

final class ShowViewAnimationListener implements Animation.AnimationListener {

    final PdfActivity activity;

    ShowViewAnimationListener(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.topBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) { }

    @Override
    public final void onAnimationStart(Animation animation) { }
}
