/*
 * Callback that receives the thickness value picked in a thickness picker.
 */
package com.rendavan.iannotate.view;

public interface ThicknessChangeListener {
	public void onThicknessChanged(int value);
}
