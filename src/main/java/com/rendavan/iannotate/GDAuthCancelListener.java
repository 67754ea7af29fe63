/*
 * When the authentication dialog is cancelled, marks the login as cancelled, stops the web view's
 * current load and finishes the authentication activity.
 */
package com.rendavan.iannotate;

import android.content.DialogInterface;

final class GDAuthCancelListener implements DialogInterface.OnCancelListener {

	final GDAuthenticationActivity activity;

	GDAuthCancelListener(final GDAuthenticationActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.loginCancelled = true;
		activity.webView.stopLoading();
		activity.finish();
	}

}
