/*
 * Callback with a single method for objects that redo their layout when notified.
 */
package com.rendavan.iannotate.view;

public interface LayoutListener {
	public void updateLayout();

}
