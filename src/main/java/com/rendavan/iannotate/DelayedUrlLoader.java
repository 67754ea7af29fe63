/*
 * Runnable posted by GDAuthWebClient after a localhost redirect; when run, it passes the captured
 * URL to the authentication activity's handleAuthCode.
 */
package com.rendavan.iannotate;

final class DelayedUrlLoader implements Runnable {

	final GDAuthWebClient client;
	final String url;

	DelayedUrlLoader(final GDAuthWebClient client, final String url) {
		super();
		this.client = client;
		this.url = url;
	}

	@Override
	public final void run() {
		client.activity.handleAuthCode(url);
	}

}
