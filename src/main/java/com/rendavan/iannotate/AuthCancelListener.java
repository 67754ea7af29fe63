package com.rendavan.iannotate;

import android.content.DialogInterface;

final class AuthCancelListener implements DialogInterface.OnCancelListener {
	final OneDriveAuthenticationActivity activity;

	AuthCancelListener(OneDriveAuthenticationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// Cancelling the dialog ends the authentication: setLoginCancelled runs, loading stops and the
		// activity closes.
		OneDriveAuthenticationActivity.setLoginCancelled(activity);
		activity.webView.stopLoading();
		activity.finish();
	}
}
