/*
 * When the show animation ends, makes the browse-document and search buttons visible, reversing
 * HideToolbarsAnimationListener. The buttons stay hidden until the animation finishes; start and
 * repeat events are ignored.
 */
package com.rendavan.iannotate;

import android.view.View;
import android.view.animation.Animation;

final class ShowToolbarsAnimationListener implements Animation.AnimationListener {
    final PdfActivity activity;

    ShowToolbarsAnimationListener(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.browseDocButton.setVisibility(View.VISIBLE);
        activity.searchFabButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) { }

    @Override
    public final void onAnimationStart(Animation animation) { }
}
