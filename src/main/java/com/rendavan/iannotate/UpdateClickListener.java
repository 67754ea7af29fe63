package com.rendavan.iannotate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The update button of AppUpgradeActivity: opens the app's store page, where the required update
 * is installed. The upgrade screen itself stays.
 */
final class UpdateClickListener implements View.OnClickListener {
	final AppUpgradeActivity activity;

	UpdateClickListener(AppUpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String packageName = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
