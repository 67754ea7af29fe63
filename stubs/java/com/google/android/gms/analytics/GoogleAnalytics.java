// Stand-in for Google Analytics in Play services (not served by any registry): only the members
// this app calls. There is no analytics service here; it only counts the started activities.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private int startedActivities;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized void reportActivityStart(Activity activity) {
        startedActivities++;
    }

    public synchronized void reportActivityStop(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }
}
