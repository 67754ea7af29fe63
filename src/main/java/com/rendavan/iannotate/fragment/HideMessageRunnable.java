/*
 * Runnable posted as the share fragment's hideMessageTask: it sets messageLayout to GONE and then
 * starts the fade_out animation on it.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rendavan.android.iannotate.R;

final class HideMessageRunnable implements Runnable {
    final SessionShareFragment fragment;

    HideMessageRunnable(SessionShareFragment sessionShareFragment) {
        fragment = sessionShareFragment;
    }

    @Override
    public void run() {
        fragment.messageLayout.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fade_out);
        fragment.messageLayout.startAnimation(animation);
    }
}
