/*
 * Resets a text selection using the given rectangle.
 */
package com.rendavan.iannotate.view;

import android.graphics.RectF;

public interface SelectionResetter 
{
	void resetSelection(RectF rect);
}
