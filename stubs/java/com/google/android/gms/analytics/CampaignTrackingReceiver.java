// Stand-in for Google Analytics in Play services (not served by any registry): only the members
// this app calls. There is no analytics service to report the install referrer to, so it is dropped.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    public CampaignTrackingReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
