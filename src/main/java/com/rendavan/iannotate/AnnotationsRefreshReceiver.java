/*
 * Broadcast receiver that, on each broadcast it receives, asks the search activity's annotation
 * list fragment to reload its annotations.
 */
package com.rendavan.iannotate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendavan.iannotate.fragment.AnnotationListFragment;

final class AnnotationsRefreshReceiver extends BroadcastReceiver {
    final SearchUtilActivity activity;

    AnnotationsRefreshReceiver(SearchUtilActivity searchUtilActivity) {
        this.activity = searchUtilActivity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // The fragment is looked up by tag on every broadcast and may not be attached, in which
        // case the broadcast is ignored.
        if (this.activity.getSupportFragmentManager().findFragmentByTag("annotations_fragment") != null) {
            ((AnnotationListFragment) this.activity.getSupportFragmentManager().findFragmentByTag("annotations_fragment")).refreshAnnotations();
        }
    }
}
