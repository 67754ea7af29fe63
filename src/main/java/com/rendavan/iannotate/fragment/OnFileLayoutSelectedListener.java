/*
 * Callback that receives the id of a chosen file layout.
 */
package com.rendavan.iannotate.fragment;

public interface OnFileLayoutSelectedListener {
	public void OnFileLayoutSelected(int layoutId);
}
