/*
 * Once the previous step completes, shows the main menu if the device is in landscape, then saves
 * changes and runs StartSessionShareRunnable afterwards.
 */
package com.rendavan.iannotate.fragment;

import android.content.res.Configuration;

import com.rendavan.iannotate.model.CompletionCallback;

final class OrientationCompleteListener implements CompletionCallback {
    final PdfFragment fragment;

    OrientationCompleteListener(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onComplete(Object state) {
        if (fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fragment.showMainMenu();
        }

        // The save runs in either orientation, and the share screen opens only after it.
        fragment.saveChangesThen(new StartSessionShareRunnable(this));
    }
}
