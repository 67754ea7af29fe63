/*
 * Runnable posted by AuthWebViewClient that, when run, passes the saved redirect URL to
 * handleRedirect on the client's activity.
 */
package com.rendavan.iannotate;

final class DelayedRedirect implements Runnable {
	final AuthWebViewClient client;
	final String url;

	DelayedRedirect(AuthWebViewClient client, String url) {
		this.client = client;
		this.url = url;
	}

	@Override
	public final void run() {
		OneDriveAuthenticationActivity.handleRedirect(client.activity, url);
	}
}
