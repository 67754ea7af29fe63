/*
 * Receives the opacity of a tapped AlphaPalette swatch, in the 0 to 255 range.
 */
package com.rendavan.iannotate.view;

public interface OnAlphaChangedListener {
	public abstract void onAlphaChanged(int alpha);
}
