/*
 * Callback that receives a newly chosen value as a plain object.
 */
package com.rendavan.iannotate.view;

public interface ValueChangeListener {
	public void onValueChanged(Object value);
}
