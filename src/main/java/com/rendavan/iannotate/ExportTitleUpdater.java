/*
 * Runnable that sets the export activity's action bar title from the fragment now in
 * R.id.container. An ExportFragment gets "open in" or "export" in the share color, chosen by its
 * openInMode flag. Any other fragment gets the cloud-export title in white.
 */
package com.rendavan.iannotate;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.CallbackFragment;
import com.rendavan.iannotate.fragment.ExportFragment;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class ExportTitleUpdater implements Runnable {
    final ExportActivity activity;

    ExportTitleUpdater(ExportActivity exportactivity) {
        activity = exportactivity;
    }

    @Override
    public final void run() {
        CallbackFragment callbackFragment = (CallbackFragment)activity.getSupportFragmentManager().findFragmentById(R.id.container);
        int titleColor;
        String title;
        // The title and color are chosen together, so a fragment change must be followed by
        // running this again to keep the bar in step.
        if(callbackFragment instanceof ExportFragment) {
            title = (((ExportFragment) callbackFragment).openInMode ? activity.getString(R.string.open_in) : activity.getString(R.string.export));
            titleColor = activity.getResources().getColor(R.color.session_share_main);
        }
        else {
            title = activity.getString(R.string.export_to_cloud);
            titleColor = activity.getResources().getColor(R.color.white);
        }
        activity.getActionBar().setTitle(IAnnotateUtils.applyActionBarTitleStyle(activity, title, titleColor));
    }
}
