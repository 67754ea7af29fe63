package com.rendavan.iannotate.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * To change bitmap and rect for the magnifier.
 */
public interface MagnifierViewManipulator {
	public void updateOriginalBitmap(Bitmap bitmap);
	/**
	 * Changing the rect moves which page area the magnifier shows.
	 */
	public void updateMagnifierRect(Rect rect);
}
