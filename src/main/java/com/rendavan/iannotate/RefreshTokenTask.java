/*
 * Exchanges a Google Drive refresh token for new tokens. onPreExecute shows the activity's
 * progress dialog. doInBackground posts a form-encoded token request through DriveClient and
 * parses the reply. onPostExecute hides the dialog and finishes the activity, returning the parsed
 * response as the GDRefreshToken extra with RESULT_OK on success.
 */
package com.rendavan.iannotate;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.cloud.DriveApi;
import com.rendavan.iannotate.cloud.DriveClient;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.HashMap;

final class RefreshTokenTask extends AsyncTask {
	private String refreshToken = null;
	final GDAuthenticationActivity activity;

	public RefreshTokenTask(final GDAuthenticationActivity activity,
			final String refreshToken) {
		super();
		this.activity = activity;
		this.refreshToken = refreshToken;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		// Offline, a toast is requested and null is returned, which onPostExecute treats like a
		// failed refresh.
		if (!IAnnotateUtils.isNetworkConnected(activity)) {
			IAnnotateUtils.showToastResource(
					R.string.toast_no_network_connection, activity);
			return null;
		}
		final DriveClient driveClient = DriveClient.getInstance(activity);
		final String url = DriveApi.getTokenUrl();
		final String method = "POST";
		final String body = DriveApi.buildTokenRequestBody(refreshToken);
		final HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		final String result = driveClient.executeRequest(url, method, body,
				headers);
		return DriveApi.parseRefreshToken(result);
	}

	@Override
	protected final void onPostExecute(final Object o) {
		super.onPostExecute(o);
		final RefreshTokenResponse response = (RefreshTokenResponse) o;
		activity.hideProgressDialog();
		// A null response, whether from no network or from the parser, finishes the activity
		// without setting a result here.
		if (response == null) {
			activity.finish();
			return;
		}

		new StringBuilder("RefreshToken: ").append(response.getRefreshToken());
		DebugLog.c();
		new StringBuilder("AccessToken: ").append(response.getAccessToken());
		DebugLog.c();

		Intent data = new Intent();
		// The response object itself is put in the intent, so the caller reads it back as one
		// extra rather than as separate token strings.
		data.putExtra("GDRefreshToken", response);
		
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
		
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showProgressDialog();
	}

}
