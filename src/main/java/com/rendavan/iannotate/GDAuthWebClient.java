/*
 * Web view client that watches the Google Drive sign-in pages: each page start shows the
 * activity's progress dialog and each page finish hides it. A load of a localhost URL is the
 * sign-in redirect, and its loading is stopped. An access-denied redirect ends the activity with
 * result code 101. Any other redirect is handed, after one second, to DelayedUrlLoader, which
 * passes it to handleAuthCode.
 */
package com.rendavan.iannotate;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendavan.iannotate.cloud.DriveApi;
import com.rendavan.iannotate.util.DebugLog;

final class GDAuthWebClient extends WebViewClient {

	final GDAuthenticationActivity activity;

	GDAuthWebClient(final GDAuthenticationActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view,
			final String url) {
		DebugLog.b();
		// Returning the default lets the web view itself load the URL, keeping navigation inside
		// it.
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public final void onFormResubmission(final WebView view,
			final Message dontResend, final Message resend) {
		super.onFormResubmission(view, dontResend, resend);
		new StringBuilder("onFormResubmission: ").append(resend.toString());
		DebugLog.e();
	}

	@Override
	public final void onLoadResource(final WebView view, final String url) {
		super.onLoadResource(view, url);
		DebugLog.e();
	}

	@Override
	public final void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		activity.hideProgressDialog();
	}

	@Override
	public final void onPageStarted(final WebView view, final String url,
			final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		DebugLog.e();
		if (url.startsWith("http://localhost")) {
			view.stopLoading();
			if (url.contains(DriveApi.accessDeniedUrl)) {
				// 101 is the result the caller receives for a denied sign-in; the delayed hand-off
				// and the progress dialog are skipped.
				activity.setResult(101);
				activity.finish();
				return;
			}
			// Read the redirect URL after a short delay
			new Handler()
					.postDelayed(new DelayedUrlLoader(this, url), 1000L);
		}
		// Reached for every page, including a non-denied redirect, so the dialog shows while the
		// delayed hand-off is pending.
		activity.showProgressDialog();
	}

	@Override
	public final void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		DebugLog.e();
		DebugLog.e();
	}

	@Override
	public final void onReceivedHttpAuthRequest(final WebView view,
			final HttpAuthHandler handler, final String host,
			final String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
		DebugLog.e();
	}

	@Override
	public final void onUnhandledKeyEvent(final WebView view,
			final KeyEvent event) {
		super.onUnhandledKeyEvent(view, event);
		DebugLog.e();
	}

}
