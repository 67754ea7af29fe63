package com.rendavan.iannotate;

import android.view.animation.Animation;

final class ShowHeaderAnimationListener
    implements Animation.AnimationListener {

    final HeaderVisibilityController controller;
    final Runnable onDone;

    ShowHeaderAnimationListener(HeaderVisibilityController headervisibilitycontroller, Runnable runnable)
    {
        controller = headervisibilitycontroller;
        onDone = runnable;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        // 0 is VISIBLE, restoring every header part hidden by the hide animation.
        controller.activity.headerLeftIcon.setVisibility(0);
        controller.activity.drawerButton.setVisibility(0);
        controller.activity.headerLeftSecondIcon.setVisibility(0);
        controller.activity.headerSecondaryView.setVisibility(0);
        controller.activity.headerExtraView.setVisibility(0);
        // 16 is Gravity.CENTER_VERTICAL, the label's placement beside the icons.
        controller.activity.documentNameLabel.setGravity(16);
        // The toolbar slides in last; onDone then clears busy.
        controller.activity.pdfFragment.slideInToolbar(onDone);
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
