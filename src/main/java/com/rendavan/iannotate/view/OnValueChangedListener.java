/*
 * Receives a parsed color int when an IAColorPalette circle is tapped.
 */
package com.rendavan.iannotate.view;

public interface OnValueChangedListener {
	public abstract void onValueChanged(int color);
}
