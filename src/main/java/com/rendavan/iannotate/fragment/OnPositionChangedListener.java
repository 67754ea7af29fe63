/*
 * Callback interface that reports a new integer position to its listener.
 */
package com.rendavan.iannotate.fragment;

public interface OnPositionChangedListener
{
	public void onPositionChanged(int position);

}
