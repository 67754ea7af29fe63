/*
 * Hides the clear and add-collaborator buttons when the animation ends. INVISIBLE keeps their
 * layout space, so neighbouring views do not shift. Start and repeat events are ignored.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class ViewHidingAnimationListener implements AnimationListener {
    final SessionShareFragment owner;

    ViewHidingAnimationListener(SessionShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        owner.clearButton.setVisibility(View.INVISIBLE);
        owner.addCollaboratorButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationStart(Animation animation) {}
}
