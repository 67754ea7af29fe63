/*
 * Defers the authentication activity's access-token request for one URL until this runnable is
 * run, keeping both the activity and the URL from construction.
 */
package com.rendavan.iannotate;

final class BoxAuthRunnable implements Runnable {
    final BoxAuthenticationActivity activity;
    final String url;

    BoxAuthRunnable(BoxAuthenticationActivity boxAuthenticationActivity, String str) {
        this.activity = boxAuthenticationActivity;
        this.url = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BoxAuthenticationActivity.requestAccessToken(this.activity, this.url);
    }
}
