// Stand-in for Google Play services auth (not served by any registry): only the members this app
// calls.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
