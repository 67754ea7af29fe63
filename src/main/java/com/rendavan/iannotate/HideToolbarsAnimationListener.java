/*
 * When the hide animation ends, makes the browse-document and search buttons INVISIBLE, so they
 * keep their layout space, unlike GONE. ShowToolbarsAnimationListener makes them visible again;
 * start and repeat events are ignored.
 */
package com.rendavan.iannotate;

import android.view.View;
import android.view.animation.Animation;

public final class HideToolbarsAnimationListener implements Animation.AnimationListener {
    final PdfActivity activity;

    public HideToolbarsAnimationListener(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final void onAnimationEnd(Animation animation) {
        activity.browseDocButton.setVisibility(View.INVISIBLE);
        activity.searchFabButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) { }

    @Override
    public final void onAnimationStart(Animation animation) { }
}
