/*
 * Runs Dropbox's browser authorization in the WebView of the inherited authentication activity and
 * returns the access token to the caller. getAuthUrl requests a token response, and handleRedirect
 * catches the redirect. finishWithAccessToken then reads the token and finishes with RESULT_OK.
 */
package com.rendavan.iannotate;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.rendavan.iannotate.cloud.DropboxManager;
import com.rendavan.iannotate.util.DebugLog;

public class DropboxAuthenticationActivity extends BoxAuthenticationActivity {

    private static final String logTag = DropboxAuthenticationActivity.class.getSimpleName();

    // Reads the access token from the redirect URL fragment and returns it to the caller
    static void finishWithAccessToken(final DropboxAuthenticationActivity activity, final String url) {
        // The token arrives in the URL fragment. Replacing /# with ? turns it into a query
        // parameter, so a redirect ending /#access_token=abc&state=s yields abc. An empty token
        // leaves the activity open.
        final String accessToken = Uri.parse(url.replace("/#", "?")).getQueryParameter("access_token");
        if (!TextUtils.isEmpty(accessToken)) {
            activity.webView.stopLoading();
            DebugLog.trace();
            final Intent result = new Intent();
            result.putExtra("extra drobbox accesstoken", accessToken);
            activity.setResult(RESULT_OK, result);
            activity.finish();
        }
    }

    @Override
    protected final String getAuthUrl() {
        return String.format("https://www.dropbox.com/1/oauth2/authorize?client_id=%s&response_type=token&redirect_uri=%s&state=%s", "YOUR_DROPBOX_APP_KEY", "https://localhost:8080", "fqmtyur9daksubp");
    }

    @Override
    protected final boolean handleRedirect(final WebView view, final String url) {
        DebugLog.trace();
        // Only the redirect prefix is intercepted, and returning true keeps the WebView from
        // loading it; other URLs return false and load normally. A denial finishes without setting
        // a result, so the caller gets RESULT_CANCELED.
        if (url.startsWith("https://localhost:8080")) {
            view.stopLoading();

            // Returns after user cancel the Dropbox authorization
            if (url.contains(DropboxManager.ACCESS_DENIED_MESSAGE)) {
            	finish();

            }
            else {
                // try to get credentials after 1 second
                new Handler().postDelayed(new DropboxAuthRunnable(DropboxAuthenticationActivity.this, url), 1000L);
            }
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            webView.stopLoading();

            finish();
        }
    }

}
