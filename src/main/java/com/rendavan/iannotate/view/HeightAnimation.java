/*
 * Animates a view's layout height from a start value toward start plus or minus a delta, rewriting
 * the layout params on every animation frame.
 */
package com.rendavan.iannotate.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class HeightAnimation extends Animation {
	private final View targetView;
	private final boolean expanding;
	private final int heightDelta;
	private int startHeight;

	public HeightAnimation(View targetView, int startHeight, int heightDelta, boolean expanding) {
		this.targetView = targetView;
		this.startHeight = startHeight;
		this.heightDelta = heightDelta;
		this.expanding = expanding;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		// With startHeight 100 and heightDelta 50 at interpolatedTime 0.5, expanding gives 125 and
		// collapsing gives 75; the int cast truncates the scaled delta.
		int height;
		if (this.expanding) {
			// interpolatedTime scales the height change
			height = this.startHeight + (int)(interpolatedTime * heightDelta);
		} else {
			height = this.startHeight - (int)(interpolatedTime * heightDelta);
		}
		
		// Changing the params alone doesn't resize the view; requestLayout makes the parent
		// measure it again with the new height.
		targetView.getLayoutParams().height = height;
		targetView.requestLayout();
	}

	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	@Override
	public final boolean willChangeBounds() {
		return true;
	}
}
