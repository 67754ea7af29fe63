/*
 * Signs in through a web page in a WebView. onCreate clears cookies and loads
 * DriveApi.getAuthorizeUrl, and GDAuthWebClient and GDAuthChromeClient drive the page callbacks.
 * handleAuthCode takes the code out of a redirect URL and starts a RefreshTokenTask with it.
 * loginCancelled, set when Back leaves the page history, stops the progress dialog from showing
 * and stops new token tasks from starting.
 */
package com.rendavan.iannotate;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.rendavan.iannotate.cloud.DriveApi;
import com.rendavan.iannotate.util.DebugLog;

public class GDAuthenticationActivity extends Activity
{
    protected static final String TAG = GDAuthenticationActivity.class.getSimpleName();
    WebView webView;
    ProgressDialog progressDialog;
    private WebViewClient webViewClient = new GDAuthWebClient(this);
    private WebChromeClient chromeClient = new GDAuthChromeClient(this);
    RefreshTokenTask tokenTask;
    /**
     * Read from the "AddCloud" extra, true by default, and passed to getAuthorizeUrl.
     */
    private boolean addCloud;
    boolean loginCancelled;

    /**
     * Shows the loading dialog unless the login was cancelled.
     */
    void showProgressDialog()
    {
        DebugLog.verbose();
        // A new dialog is built only when none is showing; after a cancel it is built but not
        // shown.
        if (progressDialog == null || !progressDialog.isShowing())
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.progress_loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new GDAuthCancelListener(this));
            new StringBuilder("loginCancelled: ").append(loginCancelled);
            DebugLog.verbose();
            if (!loginCancelled)
            {
                progressDialog.show();
            }
        }
    }

    /**
     * Takes the authorization code out of the given URL and starts the token task with it.
     */
    void handleAuthCode(String url)
    {
        int codeIndex = url.indexOf("code=");
        if (codeIndex < 0)
        {
            return;
        }
        // Takes everything after "code=" (5 characters) to the end of the URL, for example
        // "...?code=abc" gives "abc".
        String code = url.substring(codeIndex + 5, url.length());
        DebugLog.verbose();
        if (!TextUtils.isEmpty(code) && !loginCancelled)
        {
            webView.stopLoading();
            // A new task starts unless one is already RUNNING, so repeated redirects do not start
            // parallel token requests.
            if (tokenTask == null || tokenTask.getStatus() != AsyncTask.Status.RUNNING)
            {
                tokenTask = new RefreshTokenTask(this, code);
                tokenTask.execute(new Void[0]);
            }
        }
    }

    void hideProgressDialog()
    {
        DebugLog.verbose();
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first walks the web history; only at its start does it mark the login cancelled and
        // finish.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            loginCancelled = true;
            webView.stopLoading();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gd_authentication);
        
        webView = (WebView) findViewById(R.id.gd_webview);

        CookieSyncManager.createInstance(this);
        // Clears all cookies so an earlier web sign-in is not reused for this login.
        CookieManager.getInstance().removeAllCookie();

        WebSettings web_settings =  webView.getSettings();
        web_settings.setJavaScriptEnabled(true);
        web_settings.setBuiltInZoomControls(true );
        web_settings.setSupportMultipleWindows(false);
        // JavaScript is on and may open windows automatically, while multiple windows are not
        // supported by this WebView.
        web_settings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        
        addCloud = getIntent().getBooleanExtra("AddCloud", true);
        webView.loadUrl(DriveApi.getAuthorizeUrl(addCloud));
    }
}
