/*
 * Receives the selection rectangle together with its per-line rectangles and grabber drag start
 * and stop, and supplies the page's text.
 */
package com.rendavan.iannotate.view;

import android.graphics.RectF;

import com.rendavan.iannotate.model.PageText;

import java.util.ArrayList;

public interface SelectionCallback 
{
	void onSelectionAvaiable(RectF selectionrect, ArrayList lineRects);

	void onGrabberMovement(boolean desired);

	PageText getPageText();

	
}
