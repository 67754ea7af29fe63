package com.rendavan.iannotate;

import android.view.animation.Animation;

final class HideHeaderAnimationListener
    implements Animation.AnimationListener {

    final HeaderVisibilityController controller;
    final Runnable onDone;

    HideHeaderAnimationListener(HeaderVisibilityController headervisibilitycontroller, Runnable runnable)
    {
        controller = headervisibilitycontroller;
        onDone = runnable;
    }

    /**
     * Runs after the left icons finish leaving. 4 is INVISIBLE and keeps their space; 8 is GONE.
     */
    @Override
    public final void onAnimationEnd(Animation animation)
    {
        controller.activity.headerLeftIcon.setVisibility(4);
        controller.activity.drawerButton.setVisibility(4);
        controller.activity.headerLeftSecondIcon.setVisibility(4);
        controller.activity.headerSecondaryView.setVisibility(8);
        controller.activity.headerExtraView.setVisibility(8);
        // 17 is Gravity.CENTER for the lone name label.
        controller.activity.documentNameLabel.setGravity(17);
        // The toolbar slides out last; onDone then clears busy.
        controller.activity.pdfFragment.slideOutToolbar(onDone);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }
}
