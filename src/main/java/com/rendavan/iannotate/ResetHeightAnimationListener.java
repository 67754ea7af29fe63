/*
 * Animation listener that acts only when the animation ends. It sets the bottom layout's height
 * parameter to -2 (WRAP_CONTENT) on the object returned by getLayoutParams.
 */
package com.rendavan.iannotate;

import android.view.animation.Animation;

final class ResetHeightAnimationListener implements Animation.AnimationListener {
    final DocumentBrowserActivity activity;

    ResetHeightAnimationListener(DocumentBrowserActivity documentbrowseractivity) {
        activity = documentbrowseractivity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        android.view.ViewGroup.LayoutParams layoutparams = activity.bottomLayout.getLayoutParams();
        layoutparams.height = -2;
    }
}
