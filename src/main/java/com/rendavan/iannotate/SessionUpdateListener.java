/*
 * Turns session activity callbacks into NoteChangeEvent posts on the event bus with the session as
 * owner: code 6 when a session is attached and code 7 when its activity feed updates. Both
 * callbacks log the session name through DebugLog first.
 */
package com.rendavan.iannotate;

import com.rendavan.annotation.ActivityListener;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.rendavan.iannotate.util.DebugLog;

final class SessionUpdateListener implements ActivityListener {
	final IAnnotateApp app;

	SessionUpdateListener(IAnnotateApp app) {
		this.app = app;
	}

	@Override
	public final void onAttached(DocumentAnnotations session) {
		final String TAG = IAnnotateApp.TAG;
		new StringBuilder("@@## sessionDidUpdateStatus session name :").append(session.getName());
		DebugLog.info();
		NoteChangeEvent noteChangeEvent = new NoteChangeEvent(6);
		noteChangeEvent.owner = session;
		BusProvider.getBus().post(noteChangeEvent);
		// The attach event is posted before the activity fetch is requested with true.
		session.fetchActivity(true);
	}

	@Override
	public final void onActivitiesUpdated(DocumentAnnotations session) {
		String TAG2 = IAnnotateApp.TAG;
		new StringBuilder("@@## sessionDidUpdateActivityFeed session name :").append(session.getName());
		DebugLog.info();
		NoteChangeEvent activityEvent = new NoteChangeEvent(7);
		activityEvent.owner = session;
		BusProvider.getBus().post(activityEvent);
	}
}
