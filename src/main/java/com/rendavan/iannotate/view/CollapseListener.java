/*
 * Listens to the wrist panel's collapse animation and detaches the animation from the panel once
 * it ends.
 */
package com.rendavan.iannotate.view;

import android.view.animation.Animation;

final class CollapseListener implements Animation.AnimationListener {
    final WristModeController owner;

    CollapseListener(WristModeController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        owner.panel.setAnimation(null);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // On a repeat the panel is set straight to zero height.
        owner.panel.getLayoutParams().height = 0;
        owner.panel.requestLayout();
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
