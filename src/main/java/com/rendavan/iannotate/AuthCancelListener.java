package com.rendavan.iannotate;

import android.content.DialogInterface;

final class AuthCancelListener implements DialogInterface.OnCancelListener {
	final OneDriveAuthenticationActivity activity;

	AuthCancelListener(OneDriveAuthenticationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// Cancelling the dialog ends the authentication: access$3300 runs, loading stops and the
		// activity closes.
		OneDriveAuthenticationActivity.access$3300(activity);
		activity.webView.stopLoading();
		activity.finish();
	}
}
