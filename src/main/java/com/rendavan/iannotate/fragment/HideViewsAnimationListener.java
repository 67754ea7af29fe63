/*
 * Makes the share fragment's clear and add buttons invisible once an animation finishes; start and
 * repeat events are ignored.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;

final class HideViewsAnimationListener implements Animation.AnimationListener {
	final ShareCollaboratorFragment fragment;

	HideViewsAnimationListener(ShareCollaboratorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// INVISIBLE rather than GONE, so the buttons keep their space in the layout.
		fragment.clearButton.setVisibility(View.INVISIBLE);
		fragment.addButton.setVisibility(View.INVISIBLE);
	}

}
