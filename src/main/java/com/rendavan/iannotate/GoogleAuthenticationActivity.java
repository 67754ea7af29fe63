/*
 * Hosts a WebView sign-in page and waits for the page to print a JSON token response to the
 * JavaScript console. onCreate may clear all cookies. It then sets up the main WebView for
 * JavaScript and popup windows and loads the start page. A popup is shown in a child WebView that
 * takes the main view's place in the layout until the page closes it, and then the main view is
 * put back. Both views share one WebViewClient, which shows a progress dialog while a page loads.
 * When a console message parses as JSON with an access_token, the token is saved to preferences
 * and the activity finishes with RESULT_OK.
 */
package com.rendavan.iannotate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class GoogleAuthenticationActivity extends Activity {

	private static final String TAG = GoogleAuthenticationActivity.class
			.getSimpleName();
	/**
	 * When console text contains this phrase, getAccessToken reloads the start page instead of
	 * parsing JSON.
	 */
	private static final String CLOSE_WINDOW_MESSAGE = "Scripts may close only the windows that were opened by it";
	private WebView webView;
	/**
	 * Popup WebView created by onCreateWindow, and null when no popup is showing; while it is set,
	 * the main webView is detached from webViewLayout.
	 */
	private WebView childView;
	private LinearLayout webViewLayout;
	/**
	 * Only one dialog is kept: showProgress dismisses any dialog that is showing before it
	 * replaces it.
	 */
	private ProgressDialog pDialog;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_authentication);

		// Cookies are cleared if the launching intent asks for it or if the stored clear_cookies
		// flag is set; the flag is then reset, so a stored request is honoured once.
		boolean clearCookie = getIntent().getBooleanExtra("RemoveCookie", false);

		boolean needToClearCookies = AppPreferences.getInstance(this).getBooleanOrDefault("clear_cookies", false);

		AppLog.e(TAG, "clearCookie: " + clearCookie);
		AppLog.e(TAG, "needToClearCookies: " + needToClearCookies);

		if (clearCookie || needToClearCookies) {
			// The deprecated CookieSyncManager API needs this instance to exist before the cookie
			// store is used.
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			AppPreferences.getInstance(this).putBoolean("clear_cookies", false);
		}

		webView = (WebView) findViewById(R.id.webView1);
		webViewLayout = (LinearLayout) findViewById(R.id.webviewLayout);

		// Page scripts can call showHTML through the name HtmlViewer.
		webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");
		webView.setWebViewClient(mWebViewClient);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// With multiple windows enabled, window.open calls from the page reach onCreateWindow
		// below instead of loading in the same view.
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebChromeClient(new WebChromeClient() {

			// Both the main view and the popup view are stopped. The popup view is removed from the
			// layout and the main view is attached again.
			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
				AppLog.d(TAG, "onCloseWindow");
				webView.stopLoading();
				if (childView != null) {
					childView.stopLoading();
					webViewLayout.removeView(childView);
					childView = null;
				}
				// The main view is re-added only if onCreateWindow detached it, because adding a
				// view that already has a parent throws.
				if (webView.getParent() == null) {
					webViewLayout.addView(webView);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				AppLog.d(TAG, "onJsAlert");
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url,
					String message, JsResult result) {
				AppLog.d(TAG, "onJsBeforeUnload");
				return super.onJsBeforeUnload(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				AppLog.d(TAG, "onJsConfirm");
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// The console message carries the token response, so its text is not logged
				AppLog.d(TAG, "onConsoleMessage");
				// Every console message goes to getAccessToken; one that is not JSON only produces
				// a logged warning.
				getAccessToken(consoleMessage.message());
				return super.onConsoleMessage(consoleMessage);
			}

			@SuppressLint("NewApi")
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				AppLog.e(TAG, "onCreateWindow: " + resultMsg);
				// The child view shares this chrome client and the common WebViewClient, so a
				// popup gets the same progress dialog, console parsing and close handling.
				childView = new WebView(GoogleAuthenticationActivity.this);
				WebSettings settings = childView.getSettings();
				settings.setJavaScriptEnabled(true);
				childView.setWebChromeClient(this);
				childView.setWebViewClient(mWebViewClient);
				childView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

				// The transport in resultMsg.obj hands the new view back to the WebView engine.
				// sendToTarget below completes the handoff, and returning true reports that the
				// window was created.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				// removeAllViews also detaches the main webView; onCloseWindow checks this through
				// getParent.
				webViewLayout.removeAllViews();
				webViewLayout.addView(childView);
				// addView gave the child default layout params, and these are overwritten here so
				// the popup fills the layout.
				childView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				childView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				resultMsg.sendToTarget();
				return true;
			}

		});

		loadUrl();
	}

	private void showProgress() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		pDialog = new ProgressDialog(GoogleAuthenticationActivity.this);
		pDialog.setMessage("Loading");
		pDialog.show();
	}

	private void dismissProgress() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	private void loadUrl() {
		String url = "https://auth.example/kindleAuthorization.html";
		webView.loadUrl(url);
	}

	/**
	 * Shared by the main view and by every popup view.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			AppLog.d(TAG, "Start url: " + url);
			// A page that starts while a dialog is up replaces that dialog rather than stacking a
			// second one.
			showProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgress();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			AppLog.d(TAG, "LoadResource url: " + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			AppLog.d(TAG, "Description: " + description);
			AppLog.d(TAG, "errorCode: " + errorCode);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			super.onFormResubmission(view, dontResend, resend);
			AppLog.d(TAG, "onFormResubmission: " + resend.toString());
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
			AppLog.d(TAG, "onReceivedHttpAuthRequest");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			AppLog.d(TAG, "onReceivedSslError");
			// Cancelling the handler stops the load on any certificate error.
			handler.cancel();
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			super.onUnhandledKeyEvent(view, event);
			AppLog.d(TAG, "onUnhandledKeyEvent");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppLog.i(TAG, "souldOverrideUrlLoading: " + url);
			// Returning the default lets the WebView load every navigation itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

	};

	/**
	 * The close-window text reloads the start page. Any other text must be a JSON object. A JSON
	 * object without access_token ends in the JSONException branch and is only logged.
	 */
	private void getAccessToken(String htmlText) {
		if (htmlText.contains(CLOSE_WINDOW_MESSAGE)) {
			loadUrl();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(htmlText);
				// getString throws JSONException when the key is absent, so saving and finishing
				// are skipped.
				String accessToken = jsonObject.getString("access_token");

				AppPreferences.getInstance(this).putString("google_access_token", accessToken);
				dismissProgress();
				// Loading is stopped in the popup and in the main view before the activity
				// finishes.
				if (childView!=null) {
					childView.stopLoading();
				}
				webView.stopLoading();
				setResult(Activity.RESULT_OK);
				finish();
			} catch (JSONException e) {
				AppLog.w(TAG, "Exception while fetching access token[" + e + "]");
			}
		}
	}

	/**
	 * Page scripts reach this object through the HtmlViewer name; only methods marked
	 * JavascriptInterface can be called from JavaScript.
	 */
	class MyJavaScriptInterface {

		private Context ctx;

		MyJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void showHTML(String html) {
			// The log line only records whether the page asked to be closed; the whole HTML is
			// then shown as dialog text that has to be dismissed with OK.
			AppLog.e(TAG, "html.contains: " + html.contains("Please close this window"));
			new AlertDialog.Builder(ctx).setTitle("HTML").setMessage(html)
					.setPositiveButton(android.R.string.ok, null)
					.setCancelable(false)
					.create().show();
		}

	}
}
