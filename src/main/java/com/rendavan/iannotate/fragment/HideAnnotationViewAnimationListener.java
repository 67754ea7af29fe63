/*
 * When the animation ends, the fragment's name container becomes INVISIBLE, keeping its space in
 * the layout, and then the stored action runs.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;

final class HideAnnotationViewAnimationListener implements Animation.AnimationListener {
    final PdfFragment fragment;
    final Runnable action;

    HideAnnotationViewAnimationListener(PdfFragment frag, Runnable act) {
        fragment = frag;
        action = act;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.nameContainer.setVisibility(View.INVISIBLE);
        // The action has no null check, so passing null throws NullPointerException.
        action.run();
    }
}
