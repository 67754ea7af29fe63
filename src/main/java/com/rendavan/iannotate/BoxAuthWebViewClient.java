/*
 * Drives the progress dialog of a BoxAuthenticationActivity from WebView page events and lets the
 * activity intercept navigation. A page start shows the dialog and a page finish dismisses it,
 * both through static helpers on the activity. Each URL the WebView is about to load is first
 * offered to the activity's handleRedirect. The remaining overrides only pass through to
 * WebViewClient's default behaviour.
 */
package com.rendavan.iannotate;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BoxAuthWebViewClient extends WebViewClient {
    /**
     * Activity that owns the WebView; its static dialog helpers and handleRedirect are called with
     * it.
     */
    final BoxAuthenticationActivity activity;

    BoxAuthWebViewClient(BoxAuthenticationActivity boxauthenticationactivity)
    {
        activity = boxauthenticationactivity;
    }

    @Override
    public final void onFormResubmission(WebView webview, Message message, Message message1)
    {
        super.onFormResubmission(webview, message, message1);
    }

    @Override
    public final void onLoadResource(WebView webview, String s)
    {
        super.onLoadResource(webview, s);
    }

    @Override
    public final void onPageFinished(WebView webview, String s)
    {
        super.onPageFinished(webview, s);
        // Runs after the default handling and pairs with showProgressDialog in onPageStarted, so
        // the dialog stays up only while a page loads.
        BoxAuthenticationActivity.dismissProgressDialog(activity);
    }

    @Override
    public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
    {
        super.onPageStarted(webview, s, bitmap);
        BoxAuthenticationActivity.showProgressDialog(activity);
    }

    @Override
    public final void onReceivedError(WebView webview, int i, String s, String s1)
    {
        super.onReceivedError(webview, i, s, s1);
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler httpauthhandler, String s, String s1)
    {
        super.onReceivedHttpAuthRequest(webview, httpauthhandler, s, s1);
    }

    @Override
    public final void onUnhandledKeyEvent(WebView webview, KeyEvent keyevent)
    {
        super.onUnhandledKeyEvent(webview, keyevent);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        // A true result from handleRedirect keeps the WebView from loading the URL; otherwise the
        // default decision applies.
        return activity.handleRedirect(webview, s) ? true : super.shouldOverrideUrlLoading(webview, s);
    }
}
