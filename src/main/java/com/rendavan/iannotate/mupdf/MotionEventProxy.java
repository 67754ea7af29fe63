package com.rendavan.iannotate.mupdf;

import android.view.MotionEvent;

/**
 * Keeps the position of a touch event after the event itself is recycled.
 */
class MotionEventProxy {
	private final float x;
	private final float y;

	MotionEventProxy(MotionEvent event) {
		x = event.getX();
		y = event.getY();
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
