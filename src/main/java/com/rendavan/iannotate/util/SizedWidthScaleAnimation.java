/*
 * Animates a view's real layout width frame by frame, on top of the visual x-scale that
 * ScaleAnimation applies, with the y scale fixed at 1. The start and end widths are set at
 * construction as the view's unconstrained measured width times fromX and toX. applyTransformation
 * blends between the two widths and requests a new layout.
 */
package com.rendavan.iannotate.util;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

public class SizedWidthScaleAnimation extends ScaleAnimation {

	private float fromWidth;
	private float toWidth;
	private View viewToScale;

	public SizedWidthScaleAnimation(View viewToScale, float fromX, float toX) {

		super(fromX, toX, 1.0f, 1.0f);

		init(viewToScale, fromX, toX);

	}

	public SizedWidthScaleAnimation(View viewToScale, float fromX, float toX,
			float pivotX, float pivotY) {

		super(fromX, toX, 1.0f, 1.0f, pivotX, pivotY);

		init(viewToScale, fromX, toX);

	}

	public SizedWidthScaleAnimation(View viewToScale, float fromX, float toX,
			int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {

		super(fromX, toX, 1.0f, 1.0f, pivotXType, pivotXValue, pivotYType,
				pivotYValue);

		init(viewToScale, fromX, toX);

	}

	private void init(View viewToScale, float fromX, float toX) {

		this.viewToScale = viewToScale;
		// Measuring with UNSPECIFIED specs gives the content's natural width, whatever the current
		// layout params are. For example, a natural width of 200 with fromX 0 and toX 1 animates
		// the width from 0 to 200.
		viewToScale.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		this.fromWidth = fromX * viewToScale.getMeasuredWidth();
		this.toWidth = toX * viewToScale.getMeasuredWidth();

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		// A linear blend of the two widths, truncated to int: halfway through a change from 0 to
		// 200 gives 100.
		int newWidth = (int) (fromWidth * (1 - interpolatedTime)
				+ toWidth * interpolatedTime);

		LayoutParams lp = viewToScale.getLayoutParams();
		lp.width = newWidth;
		viewToScale.requestLayout();
	}
}
