/*
 * Decides where the splash screen goes next and then finishes it. An invalid app version starts
 * the upgrade flow, a pending upgrade flag opens the upgrade screen, and otherwise the start
 * screen opens.
 */
package com.rendavan.iannotate;

import android.content.Intent;

import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class SplashNavigator implements Runnable {
    final SplashActivity activity;

    SplashNavigator(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AppPreferences appPreferences = AppPreferences.getInstance(this.activity);
        boolean booleanOrDefault = appPreferences.getBooleanOrDefault("show_upgrade_screen", false);
        if (IAnnotateUtils.isVersionInvalid(this.activity)) {
            IAnnotateUtils.startAppUpgrade(this.activity);
        } else if (booleanOrDefault) {
            Intent intent = new Intent(this.activity, UpgradeActivity.class);
            this.activity.startActivity(intent);
            // The flag is cleared after the screen is opened, so later launches skip it.
            appPreferences.putBoolean("show_upgrade_screen", false);
        } else {
            IAnnotateUtils.openStartScreen(this.activity);
        }
        this.activity.finish();
    }
}
