/*
 * Finishes the phone show sequence once the left header icons have animated in. Icons, dividers
 * and workspace name become VISIBLE (0) again, and the document name returns to gravity 16
 * (CENTER_VERTICAL) from the centring the hide path set. Only then does the toolbar slide in, with
 * the runnable that clears the controller's busy flag.
 */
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
        controller.activity.browseSessionsImage.setVisibility(0);
        controller.activity.searchUtilButton.setVisibility(0);
        controller.activity.topBarDivider.setVisibility(0);
        controller.activity.workspaceNameText.setVisibility(0);
        controller.activity.workspaceDivider.setVisibility(0);
        controller.activity.documentNameText.setGravity(16);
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
