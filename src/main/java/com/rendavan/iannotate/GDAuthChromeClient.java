/*
 * Chrome client for the Google Drive authentication web view. It routes requests for new windows
 * into the activity's existing web view. JavaScript dialogs, console messages and window closes
 * are logged, and their handling is left to the default WebChromeClient.
 */
package com.rendavan.iannotate;

import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rendavan.iannotate.util.DebugLog;

final class GDAuthChromeClient extends WebChromeClient {
	
	final GDAuthenticationActivity activity;

	GDAuthChromeClient(final GDAuthenticationActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCloseWindow(final WebView window) {
		super.onCloseWindow(window);
		DebugLog.e();
	}

	@Override
	public final boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
		new StringBuilder("onConsoleMessage: ").append(consoleMessage.message());
		DebugLog.e();
		// Default handling is kept after logging.
		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public final boolean onCreateWindow(final WebView view,
			final boolean isDialog, final boolean isUserGesture,
			final Message resultMsg) {
		new StringBuilder("onCreateWindow: ").append(resultMsg);
		DebugLog.c();
		// Instead of opening a new window, the transport is handed the activity's own web view and
		// the message is sent, so the requested page loads in the same view; returning true tells
		// WebView that a window was supplied.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(activity.webView);
		resultMsg.sendToTarget();
		return true;
	}

	@Override
	public final boolean onJsAlert(final WebView view, final String url,
			final String message, final JsResult result) {
		DebugLog.e();
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public final boolean onJsBeforeUnload(final WebView view, final String url,
			final String message, final JsResult result) {
		DebugLog.e();
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public final boolean onJsConfirm(final WebView view, final String url,
			final String message, final JsResult result) {
		DebugLog.e();
		return super.onJsConfirm(view, url, message, result);
	}

}
