package com.rendavan.iannotate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NotesActionReceiver extends BroadcastReceiver {
	final NotesActivity activity;

	NotesActionReceiver(NotesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any of the three sharing actions ends the activity. The fragment, when present, saves its
		// note first.
		if ("com.rendavan.android.iannotate.action.REVOKE_SHARE".equals(action) ||
				"com.rendavan.android.iannotate.action.ACTION_VIEW_ONLY".equals(action) ||
				"com.rendavan.android.iannotate.action.ACTION_COLLABORATE".equals(action)) {
			if (activity.notesFragment != null) {
				activity.notesFragment.onPanelOpened();
			}
			activity.finish();
		}
	}
}
