/*
 * Makes the fragment's name container visible when the slide-down started by
 * AnnotationBarAnimationListener ends, reaching the fragment through that listener.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;

final class ShowViewAnimationListener implements Animation.AnimationListener {
    final AnnotationBarAnimationListener parent;

    ShowViewAnimationListener(AnnotationBarAnimationListener listener) {
        parent = listener;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The container is shown only at the end, so it becomes visible after the motion
        // completes.
        parent.fragment.nameContainer.setVisibility(View.VISIBLE);
    }
}
