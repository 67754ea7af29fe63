/*
 * Runs Box sign-in in a WebView. It clears cookies, loads the authorize URL from BoxWebService,
 * and watches for navigation to the local redirect address. A redirect that carries the
 * access-denied error finishes the activity, and any other redirect is passed to BoxAuthRunnable
 * after a one-second delay. requestAccessToken turns a URL's code query parameter into a
 * BoxTokenTask. The static helpers take the activity as a parameter and share its finishing flag,
 * which stops dialogs from showing and token requests from starting once the activity is closing.
 */
package com.rendavan.iannotate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.cloud.BoxWebService;

public class BoxAuthenticationActivity extends Activity {
	protected static final String TAG = BoxAuthenticationActivity.class
			.getSimpleName();
	protected WebView webView;
	ProgressDialog progressDialog;
	/**
	 * Set by markFinishing, and by onBackPressed when leaving; it blocks new progress dialogs and
	 * token requests.
	 */
	boolean finishing;
	BoxTokenTask authTask;

	/**
	 * Prefix that marks a navigation as the authorization redirect.
	 */
	private final String redirectUrl = "http://localhost";

	// Replaces any visible progress dialog with a new loading dialog
	static void showProgressDialog(BoxAuthenticationActivity activity) {
		// Dismissing the old dialog first keeps at most one visible.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMessage(activity.getString(R.string.progress_loading));
		activity.progressDialog.setCanceledOnTouchOutside(false);
		activity.progressDialog.setOnCancelListener(new BoxAuthCancelListener(activity));
		if (!activity.finishing) {
			activity.progressDialog.show();
		}
	}

	// Starts the token request with the authorization code of the redirect url, unless one is already running
	static void requestAccessToken(BoxAuthenticationActivity activity, String url) {
		String code = Uri.parse(url).getQueryParameter("code");
		if (!TextUtils.isEmpty(code) && !activity.finishing) {
			activity.webView.stopLoading();
			// A task that is pending or finished is replaced; only a running task blocks a second
			// request.
			if (activity.authTask == null
					|| activity.authTask.getStatus() != AsyncTask.Status.RUNNING) {
				activity.authTask = new BoxTokenTask(activity, code);
				activity.authTask.execute(new Void[0]);
			}
		}
	}

	static void dismissProgressDialog(BoxAuthenticationActivity activity) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}

	static boolean markFinishing(BoxAuthenticationActivity activity) {
		activity.finishing = true;
		return true;
	}

	protected String getAuthUrl() {
		BoxWebService.getInstance(this);
		return BoxWebService.buildAuthorizeUrl().toString();
	}

	protected boolean handleRedirect(WebView view, String url) {
		// Any URL that starts with the redirect prefix is consumed and returns true, so the
		// WebView does not load it.
		if (url.startsWith(redirectUrl.isEmpty() ? "http://localhost"
				: redirectUrl)) {
			view.stopLoading();
			if (url.contains(BoxWebService.accessDeniedError)) {
				finish();
			} else {
				// BoxAuthRunnable receives the full redirect URL one second later, on the thread
				// that handled the redirect.
				new Handler().postDelayed(
						new BoxAuthRunnable(this, url),
						1000L);
			}
			return true;
		}
		return false;
	}

	private WebViewClient webViewClient = new BoxAuthWebViewClient(this);

	private WebChromeClient webChromeClient = new BoxAuthWebChromeClient(this);

	public void onBackPressed() {
		// Back steps through the WebView history before leaving the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			// The flag is set before loading stops, so any later requestAccessToken call will not
			// start a token task.
			finishing = true;
			webView.stopLoading();
			finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gd_authentication);

		webView = (WebView) findViewById(R.id.gd_webview);

		CookieSyncManager.createInstance(this);
		// Removing all cookies keeps an earlier sign-in from being reused.
		CookieManager.getInstance().removeAllCookie();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebViewClient(webViewClient);

		webView.setWebChromeClient(webChromeClient);

		webView.loadUrl(getAuthUrl());
	}
}
