/*
 * Recognises a horizontal edge swipe from a stream of touch events and reports it as one of three
 * stages. A swipe begins only when a touch arrives left of x = 100 while no swipe is in progress.
 * Later events update the end point, and move events also update the horizontal velocity from a
 * VelocityTracker. getSwipeDirection then compares the distance and the velocity with thresholds
 * of 100. One shared instance is held statically, and clearSwipe resets every field and drops that
 * instance.
 */
package com.rendavan.iannotate.util;

import android.support.v4.view.VelocityTrackerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;

public class MenuToggleDetector {

	private VelocityTracker mVelocityTracker = null;
	private static final String TAG = MenuToggleDetector.class.getSimpleName();
	/**
	 * Return codes of deductSwipe. 1 means a swipe is starting or still undecided. 2 means no
	 * swipe is in progress or the gesture ended without one. 3 means a rightward swipe passed both
	 * thresholds.
	 */
	public static final int SWIPE_DEDTECTED = 1;
	public static final int SWIPE_UN_DEDTECTED = 2;
	public static final int SWIPE_TOGGLED = 3;

	static MenuToggleDetector instance = null;

	public static MenuToggleDetector getInstance() {

		if (instance == null) {
			instance = new MenuToggleDetector();
		}
		return instance;
	}

	/**
	 * (x1, y1) is the start point of the current swipe and (x2, y2) is the latest point.
	 */
	float x1, x2;
	float y1, y2;
	float velocityX;
	/**
	 * Set by the starting touch; only a detected rightward swipe or clearSwipe resets it.
	 */
	boolean isinSwpe = false;
	private static final int SWIPE_DISTANCE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	public int deductSwipe(MotionEvent event) {

		int toggleStage = SWIPE_DEDTECTED;
		AppLog.i(TAG, "##Swipe e1 " + event.getY() + " x = " + event.getX());
		AppLog.i(TAG, "##Swipe isInSwipe " + isinSwpe);

		// The first event must fall within 100 pixels of the left edge; its point becomes both the
		// start and the end, so the distance starts at zero.
		if (!isinSwpe && event.getX() < 100) {
			x1 = event.getX();
			y1 = event.getY();
			x2 = x1;
			y2 = y1;
			isinSwpe = true;
			if (mVelocityTracker == null) {
				// Retrieve a new VelocityTracker object to watch the velocity
				// of a motion.
				mVelocityTracker = VelocityTracker.obtain();
			} else {
				// Reset the velocity tracker back to its initial state.
				mVelocityTracker.clear();
			}
			// Add a user's movement to the tracker.
			mVelocityTracker.addMovement(event);
		} else if (isinSwpe) {

			x2 = event.getX();
			y2 = event.getY();
			int action = event.getActionMasked();
			final int index = event.getActionIndex();
			final int pointerId = event.getPointerId(index);

			boolean actionFinished = false;

			switch (action) {

			case MotionEvent.ACTION_DOWN: {
				if (mVelocityTracker == null) {
					// Retrieve a new VelocityTracker object to watch the
					// velocity of a motion.
					mVelocityTracker = VelocityTracker.obtain();
				} else {
					// Reset the velocity tracker back to its initial state.
					mVelocityTracker.clear();
				}

				// Add a user's movement to the tracker.
				mVelocityTracker.addMovement(event);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				// Add current touchevent to velocity tracker.
				mVelocityTracker.addMovement(event);
				mVelocityTracker.computeCurrentVelocity(1000);
				// Velocity in pixels per second
				velocityX = VelocityTrackerCompat.getXVelocity(mVelocityTracker,
						pointerId);
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				actionFinished = true;
				break;
			}

			case MotionEvent.ACTION_UP: {
				actionFinished = true;
				break;
			}
			}

			// Direction is recomputed on every event, so a swipe can toggle during a move before
			// any up event. For example, a start at (20, 300) and a move to (180, 320) with x
			// velocity 500 give diffX 160, which beats diffY 20; 160 > 100 and 500 > 100, so the
			// direction is 1.
			int swipeDirection = getSwipeDirection(x1, y1, x2, y2);
			AppLog.i(TAG, "##Swipe swipedirecition  " + swipeDirection);
			// Only a rightward result (1) toggles; a leftward result (2) is handled the same as 0.
			if (swipeDirection == 1) {
				isinSwpe = false;
				toggleStage = SWIPE_TOGGLED;

			} else if (actionFinished) {
				AppLog.i(TAG, "##Swipe action finished 0");
				toggleStage = SWIPE_UN_DEDTECTED;
			}

		} else {

			AppLog.i(TAG, "##Swipe action SWIPE_UN_DEDTECTED");
			toggleStage = SWIPE_UN_DEDTECTED;

		}
		return toggleStage;

	}

	public void clearSwipe() {
		AppLog.i(TAG, "##Swipe clear swipe");
		y2 = 0;
		y1 = 0;
		x2 = 0;
		x1 = 0;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
		}
		mVelocityTracker = null;
		velocityX = 0;
		isinSwpe = false;
		// Dropping the static instance makes the next getInstance call build a fresh detector.
		instance = null;

	}

	/**
	 * Returns 1 for rightward, 2 for leftward and 0 otherwise, including when |diffX| equals
	 * |diffY|. The velocity tested is the field set by the last move event, not a parameter.
	 */
	private int getSwipeDirection(float x1, float y1, float x2, float y2) {

		float diffX = x2 - x1;
		float diffY = y2 - y1;
		int swipeDirection = 0;

		AppLog.i(TAG, "##Swipe getSwipeDirection  " + diffX + "," + diffY);

		if (Math.abs(diffX) > Math.abs(diffY)) {
			if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD
					&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
				if (diffX > 0) {
					swipeDirection = 1;
				} else {
					swipeDirection = 2;
				}
			}
		}

		return swipeDirection;

	}

}
