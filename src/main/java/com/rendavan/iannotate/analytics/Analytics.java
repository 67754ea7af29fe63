/*
 * Sends named events to Flurry with Label and Action parameters; logEventWithCount also adds the
 * count as a decimal string under Count.
 */
package com.rendavan.iannotate.analytics;

import java.util.HashMap;
import java.util.Map;

public final class Analytics {

    /**
     * Declared as Object although they hold strings, so callers must convert them before passing
     * them as the String action.
     */
    public static final Object ACTION_SPEAK = "Speak";
    public static final Object ACTION_COPY = "Sopy";

    public static void logEvent(String event, String label, String action){
        Map<String, String> params = new HashMap<String, String>();
        params.put("Label", label);
        params.put("Action", action);
        com.flurry.android.FlurryAgent.logEvent(event, params);
    }

    public static void logEventWithCount(String event, String label, String action, long count){
        Map<String, String> params = new HashMap<String, String>();
        params.put("Label", label);
        params.put("Action", action);
        params.put("Count", String.valueOf(count));
        com.flurry.android.FlurryAgent.logEvent(event, params);
    }

}
