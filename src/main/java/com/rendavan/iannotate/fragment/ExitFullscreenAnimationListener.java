/*
 * Ends the tablet slide-in started by ExitFullscreenRunnable by making the fragment's main menu
 * visible. Unlike the enter variant, it sets no padding.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;

final class ExitFullscreenAnimationListener implements Animation.AnimationListener {
    final ExitFullscreenRunnable parent;

    ExitFullscreenAnimationListener(ExitFullscreenRunnable runnable) {
        parent = runnable;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The fragment is reached through the runnable rather than held directly.
        parent.fragment.mainMenuLayout.setVisibility(View.VISIBLE);
    }
}
