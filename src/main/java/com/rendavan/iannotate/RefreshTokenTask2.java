/*
 * Runs the OneDrive code-for-token exchange off the main thread. onPreExecute shows the loading
 * view, doInBackground posts the code as a form body to the token endpoint and parses the reply,
 * and onPostExecute hides the loading view and finishes the activity. It sets an OK result only
 * when tokens were parsed. The login host can be replaced through a system property, with the
 * default used when that property is unset.
 */
package com.rendavan.iannotate;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.cloud.DriveApi;
import com.rendavan.iannotate.cloud.OneDriveApi;
import com.rendavan.iannotate.cloud.OneDriveClient;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.HashMap;

/**
 * The OneDrive twin of RefreshTokenTask: trades the authorization code from the redirect for
 * tokens and returns them to the caller as "OneDriveRefreshToken" in the activity result.
 */
final class RefreshTokenTask2 extends AsyncTask {
	/**
	 * The one-time authorization code from the redirect, sent once in the body that
	 * OneDriveApi.buildAuthCodeBody builds.
	 */
	private final String code;
	final OneDriveAuthenticationActivity activity;

	RefreshTokenTask2(final OneDriveAuthenticationActivity activity, final String code) {
		super();
		this.activity = activity;
		this.code = code;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		// When offline it returns null, so onPostExecute finishes with no result set.
		if (!IAnnotateUtils.isNetworkConnected(activity)) {
			IAnnotateUtils.showToastResource(R.string.toast_no_network_connection, activity);
			return null;
		}
		final HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		// The host is the iannotate.microsoft.login.url system property when set, or the default
		// otherwise, and the token path is appended to it.
		final String content = OneDriveClient.getInstance(activity).request(
				System.getProperty("iannotate.microsoft.login.url", "https://login.microsoftonline.com")
						+ "/common/oauth2/v2.0/token",
				"POST", OneDriveApi.buildAuthCodeBody(code), headers);
		// An empty or null reply gives null without a parse attempt, so onPostExecute treats it as
		// a failed exchange.
		return TextUtils.isEmpty(content) ? null : DriveApi.parseRefreshToken(content);
	}

	@Override
	protected final void onPostExecute(final Object o) {
		super.onPostExecute(o);
		final RefreshTokenResponse response = (RefreshTokenResponse) o;
		OneDriveAuthenticationActivity.hideLoading(activity);
		// Any failure (offline, empty reply or nothing parsed) finishes without setResult, so the
		// caller receives the activity's default result, RESULT_CANCELED.
		if (response == null) {
			activity.finish();
			return;
		}
		Intent data = new Intent();
		data.putExtra("OneDriveRefreshToken", response);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		OneDriveAuthenticationActivity.showLoading(activity);
	}
}
