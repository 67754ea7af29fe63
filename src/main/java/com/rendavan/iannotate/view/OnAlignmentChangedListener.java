/*
 * Receives the alignment chosen in an AlignmentSelector: 0 left, 1 center, 2 right.
 */
package com.rendavan.iannotate.view;

public interface OnAlignmentChangedListener {
	public abstract void onAlignmentChanged(int i);
}
