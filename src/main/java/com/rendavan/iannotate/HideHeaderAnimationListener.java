/*
 * Finishes the phone hide sequence once the left header icons have animated out. Icons and top
 * divider become INVISIBLE (4) and keep their space, the workspace name and its divider become
 * GONE (8), and the document name is centred (gravity 17, CENTER). Only then does the fragment
 * toolbar slide out, with the runnable that clears the controller's busy flag.
 */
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

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        controller.activity.browseSessionsImage.setVisibility(4);
        controller.activity.searchUtilButton.setVisibility(4);
        controller.activity.topBarDivider.setVisibility(4);
        controller.activity.workspaceNameText.setVisibility(8);
        controller.activity.workspaceDivider.setVisibility(8);
        controller.activity.documentNameText.setGravity(17);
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
