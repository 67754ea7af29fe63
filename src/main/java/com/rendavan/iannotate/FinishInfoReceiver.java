/*
 * Broadcast receiver that closes its InfoActivity when the FINISH_INFO_ACTIVITY action arrives.
 */
package com.rendavan.iannotate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendavan.iannotate.util.DebugLog;

final class FinishInfoReceiver extends BroadcastReceiver {
	final InfoActivity activity;

	FinishInfoReceiver(InfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String TAG = InfoActivity.TAG;
		DebugLog.trace();
		String action = intent.getAction();
		// Any other action is ignored; calling equals on the literal also copes with an intent
		// that has no action.
		if ("com.rendavan.android.iannotate.action.FINISH_INFO_ACTIVITY".equals(action)) {
			activity.finish();
		}
	}
}
