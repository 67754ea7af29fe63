/*
 * When the animation it listens to ends, hides the fragment's name container and then runs the
 * given action.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;

final class HideAnnotationViewAndRunListener implements Animation.AnimationListener {
    final PdfFragment fragment;
    final Runnable action;

    HideAnnotationViewAndRunListener(PdfFragment frag, Runnable action) {
        fragment = frag;
        this.action = action;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the container's space in the layout, unlike GONE.
        fragment.nameContainer.setVisibility(View.INVISIBLE);
        // The action is not null-checked, so a null action throws NullPointerException here.
        action.run();
    }
}
