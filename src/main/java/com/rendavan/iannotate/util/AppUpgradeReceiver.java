/*
 * On the broadcast it is registered for, sets the "show_upgrade_screen" and "app_upgraded"
 * preferences to true, but only when the app settings hold exactly one history entry; otherwise
 * nothing changes.
 */
package com.rendavan.iannotate.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendavan.iannotate.IAnnotateApp;

public class AppUpgradeReceiver extends BroadcastReceiver {
	
	private static final String TAG = AppUpgradeReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		IAnnotateApp app = (IAnnotateApp) context.getApplicationContext();
		if(app.settings.historyEntries.size()==1) {
			AppPreferences.getInstance(context).putBoolean("show_upgrade_screen", true);
			AppPreferences.getInstance(context).putBoolean("app_upgraded", true);
		}
	}
}
