// Stand-in for Google Play services auth (not served by any registry): only the members this app
// calls.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The screen that lets the user resolve the problem (for example a consent screen). */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
