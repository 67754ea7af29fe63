/*
 * Callback reporting a file together with its new checked state.
 */
package com.rendavan.iannotate.model;

public interface OnFileCheckedChangeListener {
	
	public void OnFileCheckedChange(IAnnotateFile file, boolean isChecked);

}
