/*
 * End listener for the zoom-in animation started by registerCallbacks(true). The clear and add
 * buttons become VISIBLE only once the animation finishes, after they have scaled in.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;

final class ShowButtonsAnimationListener implements Animation.AnimationListener {
    final SessionShareFragment fragment;

    ShowButtonsAnimationListener(SessionShareFragment sessionShareFragment) {
        fragment = sessionShareFragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.clearButton.setVisibility(View.VISIBLE);
        fragment.addCollaboratorButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
