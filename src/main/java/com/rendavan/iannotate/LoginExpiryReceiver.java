/*
 * Finishes the LoginActivity when a broadcast carries a DateTime extra that differs from the
 * activity's dateTime.
 */
package com.rendavan.iannotate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LoginExpiryReceiver extends BroadcastReceiver {
	final LoginActivity activity;

	LoginExpiryReceiver(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing extra reads as 0, so the activity finishes unless its dateTime is also 0.
		long extra = intent.getLongExtra("DateTime", 0L);
		long expiredDate = activity.dateTime;
		if (extra != expiredDate) {
			activity.finish();
		}
	}
}
