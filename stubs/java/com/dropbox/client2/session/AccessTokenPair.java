// Stand-in for the Dropbox Android SDK v1 (not served by any registry): only the members this app
// calls. An OAuth 1 token.
package com.dropbox.client2.session;

public class AccessTokenPair {

    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
