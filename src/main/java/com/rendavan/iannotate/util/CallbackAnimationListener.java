/*
 * Forwards the end of an animation to the callback held by a MenuSwitchCallback, so whoever
 * started a menu switch hears when the outgoing menu has finished collapsing.
 */
package com.rendavan.iannotate.util;

import android.view.animation.Animation;

final class CallbackAnimationListener implements Animation.AnimationListener {
    final MenuSwitchCallback owner;

    CallbackAnimationListener(MenuSwitchCallback owner) {
        this.owner = owner;
    }

    public final void onAnimationEnd(Animation animation) {
        if (owner.callback != null) {
            owner.callback.onComplete(null);
        }
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
