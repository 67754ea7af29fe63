/*
 * Creates the activity's InAppBillingHelper when run, so billing setup happens on whichever thread
 * or handler this Runnable is given to.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.inapp.InAppBillingHelper;

final class MyPlanInitRunnable implements Runnable {
    final MyPlanActivity activity;

    MyPlanInitRunnable(MyPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.billingHelper = new InAppBillingHelper(activity);
    }
}
