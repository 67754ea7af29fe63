/*
 * Refreshes a Box token off the main thread. onPreExecute shows the activity's progress dialog,
 * and doInBackground posts the refresh token to the token endpoint and parses the reply into a
 * RefreshTokenResponse. onPostExecute then dismisses the dialog, returns the response to the
 * activity as a RESULT_OK result and finishes the activity.
 */
package com.rendavan.iannotate;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.cloud.BoxWebService;
import com.rendavan.iannotate.cloud.DriveApi;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.HashMap;

final class BoxTokenTask extends AsyncTask {
	final BoxAuthenticationActivity activity;

	public BoxTokenTask(BoxAuthenticationActivity activity, String refreshToken) {
		this.activity = activity;
		this.refreshToken = refreshToken;
	}

	private String refreshToken;

	@Override
    protected final void onPreExecute() {
        super.onPreExecute();
        BoxAuthenticationActivity.showProgressDialog(this.activity);
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        // With no network, no request is made and null is returned. onPostExecute still runs and
        // puts that null into the result extra.
        if (!IAnnotateUtils.isNetworkConnected(this.activity)) {
            IAnnotateUtils.showToastResource(R.string.toast_no_network_connection, this.activity);
            return null;
        }
    	
        BoxWebService boxWebService = BoxWebService.getInstance(this.activity);	
		// The system property iannotate.box.api.url can override the base URL, which otherwise
		// defaults to the public Box API host. The body is form-encoded, to match the Content-Type
		// header.
		String json = boxWebService.executeRequest(
				System.getProperty("iannotate.box.api.url", "https://api.box.com") + "/oauth2/token", 
				"POST",
				BoxWebService.buildTokenRequestBody(refreshToken), 
				new HashMap<String, String>() {
					{
						put("Content-Type", "application/x-www-form-urlencoded");
						put("User-Agent", "com.box.sdk.android");
						put("Accept-Encoding", "gzip");
						put("Accept-Charset", "utf-8");
					}
				});
		RefreshTokenResponse token = DriveApi.parseRefreshToken(json);
		
	    return token;
    }

    @Override
    protected final void onPostExecute(Object result) {
        RefreshTokenResponse response = (RefreshTokenResponse)result;
    	super.onPostExecute(response);
        BoxAuthenticationActivity.dismissProgressDialog(this.activity);

        // CloudAuthHelper reads the extra key GDRefreshToken for request code 104, so both sides
        // must use the same key.
        Intent i = new Intent();
        i.putExtra("GDRefreshToken", response);
        this.activity.setResult(Activity.RESULT_OK, i);
        this.activity.finish();
    }
}
