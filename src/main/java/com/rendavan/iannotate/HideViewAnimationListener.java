/*
 * At the end of its animation, sets the top bar to GONE so it takes no layout space.
 * ShowViewAnimationListener brings it back; start and repeat events are ignored.
 */
package com.rendavan.iannotate;

import android.view.View;
import android.view.animation.Animation;

public final class HideViewAnimationListener implements Animation.AnimationListener {

    final PdfActivity activity;

    public HideViewAnimationListener(PdfActivity pdfActivity) {
        activity = pdfActivity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.topBarLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) { }

    @Override
    public final void onAnimationStart(Animation animation) { }
}
