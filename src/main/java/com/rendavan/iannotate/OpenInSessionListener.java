package com.rendavan.iannotate;

import android.view.View;

import com.squareup.otto.Subscribe;
import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.rendavan.iannotate.eventbus.NoteEvent;

/**
 * Bus listener of OpenInActivity. A document added with this screen's import id (1000) opens in
 * the viewer; any change of the session list refreshes the workspaces and stops the loading
 * indicator.
 */
final class OpenInSessionListener {
	final OpenInActivity activity;

	OpenInSessionListener(OpenInActivity activity) {
		this.activity = activity;
	}

	@Subscribe
	public final void onSessionUpdateEvent(NoteChangeEvent event) {
		if (event.index == 1 && Integer.valueOf(1000).equals(event.value)) {
			OpenInActivity.openImportedDocument(activity, event);
		}
	}

	@Subscribe
	public final void onSessionListEvent(NoteEvent event) {
		if (activity.adapter != null && activity.getAppInstance().getAppData() != null) {
			activity.workspaces = activity.getAppInstance().getAppData().containers.getActiveSessions();
			activity.sessionProgressBar.setVisibility(View.GONE);
			activity.adapter.notifyDataSetChanged();
		}
	}
}
