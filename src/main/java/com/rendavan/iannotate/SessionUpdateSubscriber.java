/*
 * Otto subscriber that shows a notification on the activity's notificationTarget for each
 * NoteChangeEvent, except on tablets.
 */
package com.rendavan.iannotate;

import com.squareup.otto.Subscribe;
import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class SessionUpdateSubscriber {
	final InternalConnectionsActivity activity;

	SessionUpdateSubscriber(InternalConnectionsActivity activity) {
		this.activity = activity;
	}

	@Subscribe
	public final void onSessionUpdateEvent(NoteChangeEvent event) {
		// Tablet layouts get no notification from this subscriber.
		if (!activity.tablet) {
			IAnnotateUtils.showNotificationForEvent(activity, activity.notificationTarget, event);
		}
	}
}
