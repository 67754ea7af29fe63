package com.rendavan.iannotate.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * After the slide-out the view is removed from its parent, if it still has one.
 */
final class RemoveViewAnimationListener implements Animation.AnimationListener {
    final View view;

    RemoveViewAnimationListener(View view) {
        this.view = view;
    }

    public final void onAnimationEnd(Animation animation) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
