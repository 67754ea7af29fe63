/*
 * Static helpers that start preset view animations and show a one-button alert. Each helper builds
 * its animation, sets its duration, fill and listener, and starts it on the given view straight
 * away. Nothing is kept between calls.
 */
package com.rendavan.iannotate.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.rendavan.android.iannotate.R;

/**
 * General Android UI utilities 
 * 
 * 
 */
public class UIUtils {

	/**
	 * Fades from invisible to fully visible over one second, then back again, repeating until the
	 * view's animation is cleared or replaced.
	 */
	public static void blink(View view) {

		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(1000);
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		view.startAnimation(anim);

	}

	/**
	 * Both animations share one listener, so it gets start and end callbacks twice.
	 */
	public static void slideUp(Context context, View bottomview, View topView,
			Animation.AnimationListener listener) {
		// The bottom view starts one own height below its place and ends there. fillAfter keeps
		// the final position after the 100 ms run.
		TranslateAnimation bottomanimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		bottomanimation.setDuration(100);
		bottomanimation.setFillAfter(true);
		bottomanimation.setAnimationListener(listener);
		bottomview.startAnimation(bottomanimation);

		// The top view moves up by its own height, ending out of sight above its place.
		TranslateAnimation topAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.RELATIVE_TO_SELF, 0f, // fromYValue
				Animation.RELATIVE_TO_SELF, -1f);
		topAnimation.setDuration(100);
		topAnimation.setFillAfter(true);
		topAnimation.setAnimationListener(listener);
		topView.startAnimation(topAnimation);
	}

	/**
	 * Reverses slideUp. Either view may be null and is then skipped, though a given listener still
	 * receives callbacks from the view that runs.
	 */
	public static void slideDown(Context context, View bottomview,
			View topView, Animation.AnimationListener listener) {
		if (bottomview != null) {

			// Ends a full parent height below its start, pushing the bottom view past the lower
			// edge.
			TranslateAnimation animation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_PARENT, 1.0f);

			animation.setDuration(100);
			animation.setFillAfter(true);
			animation.setAnimationListener(listener);
			bottomview.startAnimation(animation);
		}
		if (topView != null) {
			TranslateAnimation topAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.RELATIVE_TO_SELF, -1f, // fromYValue
					Animation.RELATIVE_TO_SELF, 0f);
			topAnimation.setDuration(100);
			topAnimation.setFillAfter(true);
			topAnimation.setAnimationListener(listener);
			topView.startAnimation(topAnimation);
		}
	}

	/**
	 * The pivot at (0,0) makes the width grow outward from the left edge, while the height stays
	 * at scale 1.
	 */
	public static void growRight(View view, Animation.AnimationListener listener) {

		ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,
				0.0f, 0.0f);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

	public static void showAlert(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		AlertDialog alert = builder.create();

		// The handler does nothing itself; the dialog closes through the default button behaviour.
		alert.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(R.string.dismiss),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		alert.show();
	}

}
