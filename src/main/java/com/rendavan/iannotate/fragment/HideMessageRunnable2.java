/*
 * Hides the owning fragment's message banner and then plays a fade-out animation on it;
 * showMessage posts it with a 3-second delay, and onDestroy removes it from the handler.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rendavan.android.iannotate.R;

final class HideMessageRunnable2 implements Runnable {

    final ShareCollaboratorFragment owner;

    HideMessageRunnable2(ShareCollaboratorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The view is set to GONE before the animation starts, so the banner stays hidden once the
        // fade ends.
        this.owner.messageLayout.setVisibility(View.GONE);
        Animation hideAnimation = AnimationUtils.loadAnimation(this.owner.getActivity(),
            R.anim.fade_out);
        this.owner.messageLayout.startAnimation(hideAnimation);
    }

}
