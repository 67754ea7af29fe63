/*
 * Animates a view's real layout height rather than only its drawn scale. Each frame combines
 * ScaleAnimation's transform with a direct change to the view's layout params. Both heights are
 * fixed when the animation is built, from an unconstrained measure, so fromY and toY are fractions
 * of the view's natural height.
 */
package com.rendavan.iannotate.util;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

public final class HeightScaleAnimation extends ScaleAnimation {
	private float toHeight;
	private float fromHeight;
	private View view;

	public HeightScaleAnimation(View view, float fromY, float toY) {
		// Init the ScaleAnimation

		super(1.0f, 1.0f, fromY, toY, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		this.view = view;

		// An UNSPECIFIED measure yields the height the content wants with no limit, e.g. natural
		// height 200 with fromY 0 and toY 1 animates 0 to 200 px.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// We set out initial values
		fromHeight = view.getMeasuredHeight() * fromY;
		toHeight = view.getMeasuredHeight() * toY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		super.applyTransformation(interpolatedTime, t);
		// Linear blend of the two heights, e.g. halfway between 0 and 200 gives 100.
		float heightToSet = (fromHeight * (1 - interpolatedTime) + toHeight
				* (interpolatedTime));

		// Simply set the height
		view.getLayoutParams().height = (int) heightToSet;

		// Without a layout pass the new height would not take effect and siblings would not move.
		view.requestLayout();
	}
}
