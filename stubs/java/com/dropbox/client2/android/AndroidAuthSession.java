// Stand-in for the Dropbox Android SDK v1 (not served by any registry): only the members this app
// calls. It holds the app keys and the stored token. The sign-in page is only opened: no
// authorization result comes back into this stand-in, so a connection is made by storing a token.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {

    private final AppKeyPair appKeyPair;
    private String oauth2AccessToken;
    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    public void setOAuth2AccessToken(String oauth2AccessToken) {
        if (oauth2AccessToken == null) {
            throw new IllegalArgumentException("'oauth2AccessToken' must be non-null");
        }
        this.oauth2AccessToken = oauth2AccessToken;
        this.accessTokenPair = null;
    }

    public String getOAuth2AccessToken() {
        return oauth2AccessToken;
    }

    public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        if (accessTokenPair == null) {
            throw new IllegalArgumentException("'accessTokenPair' must be non-null");
        }
        this.accessTokenPair = accessTokenPair;
        this.oauth2AccessToken = null;
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public boolean isLinked() {
        return oauth2AccessToken != null || accessTokenPair != null;
    }

    public void unlink() {
        oauth2AccessToken = null;
        accessTokenPair = null;
    }

    /** Opens the authorization page of the configured server (or of the real site) in a browser. */
    public void startOAuth2Authentication(Context context) {
        String base = System.getProperty(DropboxAPI.BASE_URL_PROPERTY, "https://www.dropbox.com/");
        Uri uri = Uri.parse(base + (base.endsWith("/") ? "" : "/") + "1/oauth2/authorize").buildUpon()
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("client_id", appKeyPair.key).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The authorization page redirects elsewhere, so no result ever reaches this session. */
    public boolean authenticationSuccessful() {
        return false;
    }

    public String finishAuthentication() throws IllegalStateException {
        throw new IllegalStateException("No authorization result to finish");
    }
}
