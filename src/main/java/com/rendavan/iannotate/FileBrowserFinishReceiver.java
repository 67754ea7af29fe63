/*
 * Broadcast receiver that finishes the file browser, except when the browser was started by
 * another activity and no result handler has been flagged; ImportResultReceiver sets that flag on
 * HIDE_BUTTON.
 */
package com.rendavan.iannotate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FileBrowserFinishReceiver extends BroadcastReceiver {

	final FileBrowserActivity activity;

	FileBrowserFinishReceiver(final FileBrowserActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (activity.hasCallingActivity() && !activity.resultHandlerPresent) {
			return;
		} else {
			activity.finish();
		}
	}

}
