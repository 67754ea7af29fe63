/*
 * Logs WebView chrome events during the OneDrive sign-in through DebugLog and otherwise keeps the
 * default WebChromeClient behaviour. The one change is onCreateWindow, which reuses the activity's
 * webView rather than opening a second window.
 */
package com.rendavan.iannotate;

import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rendavan.iannotate.util.DebugLog;

final class AuthWebChromeClient extends WebChromeClient {
	final OneDriveAuthenticationActivity activity;

	AuthWebChromeClient(OneDriveAuthenticationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
		final String TAG = OneDriveAuthenticationActivity.TAG;
		DebugLog.trace();
	}

	@Override
	public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		final String TAG = OneDriveAuthenticationActivity.TAG;
		new StringBuilder("onConsoleMessage: ").append(consoleMessage.message());
		DebugLog.trace();
		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		final String TAG = OneDriveAuthenticationActivity.TAG;
		new StringBuilder("onCreateWindow: ").append(resultMsg);
		DebugLog.warning();
		((WebView.WebViewTransport) resultMsg.obj).setWebView(activity.webView);
		// Pointing the pending WebViewTransport at the activity's own webView and then sending the
		// message hands that view to the page asking for a new window, so popups load in the same
		// view; returning true reports that a window was provided.
		resultMsg.sendToTarget();
		return true;
	}

	/**
	 * JavaScript alert, unload and confirm dialogs are only traced here; the base class decides
	 * how each is answered.
	 */
	@Override
	public final boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
		final String TAG = OneDriveAuthenticationActivity.TAG;
		DebugLog.trace();
		return super.onJsAlert(webView, url, message, result);
	}

	@Override
	public final boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult result) {
		final String TAG = OneDriveAuthenticationActivity.TAG;
		DebugLog.trace();
		return super.onJsBeforeUnload(webView, url, message, result);
	}

	@Override
	public final boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
		final String TAG = OneDriveAuthenticationActivity.TAG;
		DebugLog.trace();
		return super.onJsConfirm(webView, url, message, result);
	}
}
