package com.rendavan.iannotate.view;

import android.graphics.Rect;

/**
 * MagnifierView calls this on every rectangle change, including each drag step.
 */
public interface MagnifierRectListener {

	/**
	 * called when the magnifier rect changes
	 * 
	 * @param bounds
	 *            the magnifier rect, offset and scaled to the actual view
	 */
	void onRectChanged(Rect bounds);

}
