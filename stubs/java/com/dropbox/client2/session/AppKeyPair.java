// Stand-in for the Dropbox Android SDK v1 (not served by any registry): only the members this app
// calls.
package com.dropbox.client2.session;

public class AppKeyPair {

    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
