/*
 * Runs a OneDrive sign-in page in a WebView after clearing cookies. A redirect that carries an
 * authorization code is turned into a RefreshTokenTask2 run. The static helpers take the activity
 * as an argument and act on its dialog, WebView and task fields. loginCancelled, set by back
 * navigation or setLoginCancelled, stops later loading dialogs and code exchanges.
 */
package com.rendavan.iannotate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.cloud.OneDriveApi;
import com.rendavan.iannotate.util.DebugLog;

public class OneDriveAuthenticationActivity extends Activity {

	protected static final String TAG = GDAuthenticationActivity.class
			.getSimpleName();
	WebView webView;
	ProgressDialog progressDialog;
	boolean loginCancelled;
	RefreshTokenTask2 tokenTask;

	static void showLoading(OneDriveAuthenticationActivity activity) {
		DebugLog.debug();
		// A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
		// Once login is cancelled, the dialog is still built but not shown.
		if (activity.progressDialog == null || !activity.progressDialog.isShowing()) {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setMessage(activity.getString(R.string.progress_loading));
			activity.progressDialog.setCanceledOnTouchOutside(false);
			activity.progressDialog.setOnCancelListener(new AuthCancelListener(activity));
			new StringBuilder("loginCancelled: ").append(activity.loginCancelled);
			DebugLog.debug();
			if (!activity.loginCancelled) {
				activity.progressDialog.show();
			}
		}
	}

	// Exchanges the authorization code from the redirect URL for a token.
	static void handleRedirect(OneDriveAuthenticationActivity activity, String url) {
		// For example, a redirect ending in "?code=xyz" yields "xyz". A URL without a code
		// parameter gives null and is ignored.
		String code = Uri.parse(url).getQueryParameter("code");
		DebugLog.debug();
		if (!TextUtils.isEmpty(code) && !activity.loginCancelled) {
			activity.webView.stopLoading();
			// At most one token task runs at a time, so a redirect reported twice does not
			// exchange the code twice.
			if (activity.tokenTask == null || activity.tokenTask.getStatus() != AsyncTask.Status.RUNNING) {
				activity.tokenTask = new RefreshTokenTask2(activity, code);
				activity.tokenTask.execute(new Void[0]);
			}
		}
	}

	static void hideLoading(OneDriveAuthenticationActivity activity) {
		DebugLog.debug();
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}

	static boolean setLoginCancelled(OneDriveAuthenticationActivity activity) {
		activity.loginCancelled = true;
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history. Only at its start does it cancel the login and
		// close the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			loginCancelled = true;
			webView.stopLoading();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gd_authentication);
		webView = (WebView) findViewById(R.id.gd_webview);
		
		CookieSyncManager.createInstance(this);
		CookieManager manager = CookieManager.getInstance();
		// Removing all cookies makes each sign-in start without an earlier session in the WebView.
		manager.removeAllCookie();
		
		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportMultipleWindows(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The clients are field initializers, so they already exist here even though they are
		// declared below onCreate.
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		webView.loadUrl(OneDriveApi.getAuthorizeUrl());
	}

	private WebViewClient webViewClient = new AuthWebViewClient(this);
	
	private WebChromeClient webChromeClient = new AuthWebChromeClient(this); 
		

}
