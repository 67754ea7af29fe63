/*
 * Callback interface with one no-argument dismissal notification.
 */
package com.rendavan.iannotate.view;

public interface DismissListener {
	void onDismiss();
}
