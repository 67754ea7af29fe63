/*
 * Sets the share activity's action bar title to the share string, styled by the app's title-font
 * helper; being a Runnable lets the activity defer this update.
 */
package com.rendavan.iannotate;

import android.app.Activity;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class ShareTitleRunnable implements Runnable {
    final SessionShareActivity activity;

    ShareTitleRunnable(SessionShareActivity sessionShareActivity) {
        this.activity = sessionShareActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.getActionBar().setTitle(IAnnotateUtils.applyActionBarTitleFont((Activity) this.activity, this.activity.getString(R.string.share)));
    }
}
