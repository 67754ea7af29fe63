/*
 * Watches page loads in the OneDrive sign-in WebView and turns the redirect back to
 * OneDriveApi.REDIRECT_URI into a result for OneDriveAuthenticationActivity. onPageStarted shows
 * the loading indicator and onPageFinished hides it through the activity's static helpers. When a
 * page beginning with the redirect URI starts, loading stops: a denial finishes the activity with
 * result 101, while any other redirect goes to a DelayedRedirect that later calls handleRedirect.
 * The remaining callbacks only log through DebugLog and defer to WebViewClient.
 */
package com.rendavan.iannotate;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendavan.iannotate.cloud.OneDriveApi;
import com.rendavan.iannotate.util.DebugLog;

final class AuthWebViewClient extends WebViewClient {
	final OneDriveAuthenticationActivity activity;

	AuthWebViewClient(OneDriveAuthenticationActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void onFormResubmission(WebView webView, Message dontResend, Message resend) {
        super.onFormResubmission(webView, dontResend, resend);
        final String TAG = OneDriveAuthenticationActivity.TAG;
        new StringBuilder("onFormResubmission: ").append(resend.toString());
        DebugLog.trace();
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
        final String TAG2 = OneDriveAuthenticationActivity.TAG;
        DebugLog.trace();
    }

	@Override
	public final void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		// Each finished page calls hideLoading on the activity.
		OneDriveAuthenticationActivity.hideLoading(activity);
	}

	@Override
	public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
		final String TAG = OneDriveAuthenticationActivity.TAG;
		DebugLog.trace();
		// Matching is by prefix, so the redirect URI with any query string counts; stopLoading
		// halts the load of that redirect address in this WebView.
		if (url.startsWith(OneDriveApi.REDIRECT_URI)) {
			webView.stopLoading();
			final String TAG2 = OneDriveAuthenticationActivity.TAG;
			DebugLog.trace();
			// A denial is caught only when error=access_denied is the first query parameter. It
			// returns result 101 and skips showLoading.
			if (url.startsWith(OneDriveApi.REDIRECT_URI + "?error=access_denied")) {
				activity.setResult(101);
				activity.finish();
				return;
			}
			// Other finish URLs are handed to handleRedirect after 1000 ms, on the looper of the
			// thread running this callback.
			new Handler().postDelayed(new DelayedRedirect(this, url), 1000L);
		}
		// Runs for every started page, a non-denial redirect included, so the loading indicator is
		// shown while the delayed redirect waits; only the denial path returns before it.
		OneDriveAuthenticationActivity.showLoading(activity);
	}

	@Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        final String TAG = OneDriveAuthenticationActivity.TAG;
        DebugLog.trace();
        final String TAG2 = OneDriveAuthenticationActivity.TAG;
        DebugLog.trace();
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(webView, handler, host, realm);
        final String TAG = OneDriveAuthenticationActivity.TAG;
        DebugLog.trace();
    }

    @Override
    public final void onUnhandledKeyEvent(WebView webView, KeyEvent event) {
        super.onUnhandledKeyEvent(webView, event);
        final String TAG = OneDriveAuthenticationActivity.TAG;
        DebugLog.trace();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
    	final String TAG2 = OneDriveAuthenticationActivity.TAG;
        DebugLog.info();
        // Returning the base result lets this WebView load every URL itself; the call is only
        // logged.
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
