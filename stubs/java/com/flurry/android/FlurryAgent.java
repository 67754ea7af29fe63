// Stand-in for the Flurry Analytics Android SDK (not served by any registry): only the members this
// app calls. There is no analytics service here, so every call does nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
