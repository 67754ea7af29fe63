/*
 * Finishes the tablet slide-in started by EnterFullscreenRunnable, reaching the fragment through
 * that runnable. On tablets it gives the main menu top padding of one tab height, and on every
 * device it then makes the menu visible.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;

import com.rendavan.android.iannotate.R;

final class EnterFullscreenAnimationListener implements Animation.AnimationListener {
    final EnterFullscreenRunnable parent;

    EnterFullscreenAnimationListener(EnterFullscreenRunnable runnable) {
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
        if (parent.fragment.isTablet) {
            parent.fragment.mainMenuLayout.setPadding(0, parent.fragment.getResources().getDimensionPixelSize
                    (R.dimen.tab_height), 0, 0);
        }
        // Visibility is set after the padding, so the menu appears already offset.
        parent.fragment.mainMenuLayout.setVisibility(View.VISIBLE);
    }
}
