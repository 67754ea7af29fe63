// Stand-in for the PubNub 3.x Java/Android SDK (not served by any registry): only the members this
// app calls.
package com.pubnub.api;

public class PubnubException extends Exception {

    public PubnubException(String message) {
        super(message);
    }
}
