/*
 * Callbacks for a component being shown or hidden.
 */
package com.rendavan.iannotate.view;

public interface VisibilityListener {
	public void onShow();
	public void onHide();
}
