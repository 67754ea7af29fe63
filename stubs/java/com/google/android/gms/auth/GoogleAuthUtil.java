// Stand-in for Google Play services auth (not served by any registry): only the members this app
// calls. There is no Play services sign-in here, so no token can be had.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        throw new GoogleAuthException("Google Play services sign-in is not available");
    }
}
