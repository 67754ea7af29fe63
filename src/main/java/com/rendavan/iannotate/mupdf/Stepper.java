package com.rendavan.iannotate.mupdf;

import android.view.View;

/**
 * Runs a step on the view's next animation frame. Prods while a step is pending are merged into
 * that step.
 */
public class Stepper {
	protected final View mPoster;
	protected final Runnable mTask;
	protected boolean mPending;

	public Stepper(View v, Runnable r) {
		mPoster = v;
		mTask = r;
		mPending = false;
	}

	public void prod() {
		if (!mPending) {
			mPending = true;
			mPoster.postOnAnimation(new Runnable() {
				@Override
				public void run() {
					mPending = false;
					mTask.run();
				}
			});
		}
	}
}
