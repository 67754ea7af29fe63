/*
 * Callback run after the close icon of a CustomProgressDialog dismisses that dialog.
 */
package com.rendavan.iannotate.view;

public interface CancelCallback {
	public void onCancel();
}
