package com.rendavan.iannotate;

/**
 * Holds a message and hands it to finishWithAccessToken on the activity only when run() is called.
 */
final class DropboxAuthRunnable implements Runnable {
    final DropboxAuthenticationActivity activity;

    final String message;

    DropboxAuthRunnable(DropboxAuthenticationActivity dropboxauthenticationactivity, String s) {
        this.activity = dropboxauthenticationactivity;
        this.message = s;
    }

    @Override
    public final void run() {
        DropboxAuthenticationActivity.finishWithAccessToken(activity, this.message);
    }
}
