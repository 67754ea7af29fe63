/*
 * Animates a horizontal scroll of a view toward a target x by re-sending itself every 10 ms. The
 * first message carries the view in obj, the start x in arg1 and the target in arg2. Later
 * messages move by a fixed step, stop at the target, and invalidate the owning SwipeListView each
 * frame.
 */
package com.rendavan.iannotate.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

@SuppressLint("HandlerLeak")
final class SmoothScrollHandler extends Handler {
	View scrollView;
	int scrollStep = 0;
	int targetX;
	int currentX;
	private boolean scrolling = false;
	final SwipeListView listView;

	SmoothScrollHandler(SwipeListView listView) {
		this.listView = listView;
	}

	private void reset() {
		scrolling = false;
		scrollStep = 0;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (scrollStep == 0) {
			if (scrolling)
				return;

			scrolling = true;
			scrollView = (View) msg.obj;
			currentX = msg.arg1;
			targetX = msg.arg2;
			// The step is a tenth of the distance, truncated, so 200 pixels gives 20 per frame.
			scrollStep = (int) ((double) (targetX - currentX) * 10 * 1.0 / 100);

			if ((scrollStep < 0) && (scrollStep >= 0))
				scrollStep = -1;
			else if ((scrollStep > 0) && (scrollStep <= 0))
				scrollStep = 1;

			// Distances under 10 would give a zero step, so they jump straight to the target.
			if (Math.abs(targetX - currentX) < 10) {
				scrollView.scrollTo(targetX, 0);
				reset();
				return;
			}
		}

		currentX += scrollStep;
		boolean done = (((scrollStep > 0) && (currentX > targetX)) || ((scrollStep < 0) && (currentX < targetX)));
		if (done)
			currentX = targetX;
		scrollView.scrollTo(currentX, 0);

		listView.invalidate();
		if (!done)
			sendEmptyMessageDelayed(0, 10);
		else
			reset();
	}
}
