/*
 * Leaves the upgrade screen by opening the app's start screen and finishing the upgrade activity,
 * so it is removed from the back stack.
 */
package com.rendavan.iannotate;

import android.view.View;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class UpgradeCloseListener implements View.OnClickListener {
    final UpgradeActivity activity;

    UpgradeCloseListener(UpgradeActivity upgradeActivity) {
        this.activity = upgradeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        IAnnotateUtils.openStartScreen(this.activity);
        this.activity.finish();
    }
}
