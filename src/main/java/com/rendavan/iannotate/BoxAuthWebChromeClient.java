/*
 * Web chrome client for the authentication activity's web view. Every callback but one defers to
 * the default WebChromeClient behaviour. The exception is that requests to open a new window are
 * served by the activity's existing web view instead of a separate one.
 */
package com.rendavan.iannotate;

import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BoxAuthWebChromeClient extends WebChromeClient {
    final BoxAuthenticationActivity activity;

    BoxAuthWebChromeClient(BoxAuthenticationActivity boxAuthenticationActivity) {
        this.activity = boxAuthenticationActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final void onCloseWindow(WebView webView) {
        super.onCloseWindow(webView);
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView webView, boolean z, boolean z2, Message message) {
        ((WebView.WebViewTransport) message.obj).setWebView(this.activity.webView);
        // The transport now holds the activity's own web view, and sending the message hands it
        // back to WebView so the new window's content loads there.
        message.sendToTarget();
        // Returning true tells WebView that a window was supplied; false would cancel the new
        // window.
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
        return super.onJsAlert(webView, str, str2, jsResult);
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsBeforeUnload(WebView webView, String str, String str2, JsResult jsResult) {
        return super.onJsBeforeUnload(webView, str, str2, jsResult);
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsConfirm(WebView webView, String str, String str2, JsResult jsResult) {
        return super.onJsConfirm(webView, str, str2, jsResult);
    }
}
