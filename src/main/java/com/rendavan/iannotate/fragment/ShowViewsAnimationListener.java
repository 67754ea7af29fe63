/*
 * Counterpart of HideViewsAnimationListener: the share fragment's clear and add buttons become
 * visible only when the animation has finished playing, with start and repeat events ignored.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;

final class ShowViewsAnimationListener implements Animation.AnimationListener {
	final ShareCollaboratorFragment fragment;

	ShowViewsAnimationListener(ShareCollaboratorFragment fragment) {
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

		fragment.clearButton.setVisibility(View.VISIBLE);
		fragment.addButton.setVisibility(View.VISIBLE);
	}

}
