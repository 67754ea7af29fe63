/*
 * Otto bus subscriber for the cloud file browser. It shows a notification for each note change
 * event, but only when the activity is not in tablet mode.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class SessionUpdateReceiver2 {
    
	final CloudFileBrowserActivity activity;
    
	SessionUpdateReceiver2(CloudFileBrowserActivity activity) {
        this.activity = activity;
    }
    
	/**
	 * Called by the bus only while this object is registered on it. The event type NoteChangeEvent
	 * selects which posts arrive here.
	 */
	@com.squareup.otto.Subscribe
    public final void onSessionUpdateEvent(NoteChangeEvent event) {
        if (!this.activity.tablet) {
            IAnnotateUtils.showNotificationForEvent(this.activity, this.activity.rootView, event);
        }
    }

}
