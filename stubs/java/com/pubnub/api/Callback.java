// Stand-in for the PubNub 3.x Java/Android SDK (not served by any registry): only the members this
// app calls.
package com.pubnub.api;

public abstract class Callback {

    /** Called with each message published on a subscribed channel. */
    public abstract void successCallback(String channel, Object message);
}
