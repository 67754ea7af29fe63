/*
 * Bridges container callbacks from the annotation library to the app. Each change posts a
 * NoteChangeEvent on the shared bus with the container as owner, then asks the container to fetch
 * its activity. Documents reported through onPageChanged get the app's document listener and
 * callback attached, and onDocumentChanged detaches both.
 */
package com.rendavan.iannotate;

import com.rendavan.annotation.ContainerListener;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.rendavan.iannotate.util.DebugLog;

/**
 * Turns container changes into NoteChangeEvent posts: 1 for added (onPageChanged), 2 for removed
 * (onDocumentChanged), 3 for session updated (onContainerChanged).
 */
final class IAnnotateAppSyncListener implements ContainerListener {

	final IAnnotateApp app;

	IAnnotateAppSyncListener(final IAnnotateApp app) {
		super();
		this.app = app;
	}

	@Override
	public final void onChanged() {
		DebugLog.b();
	}

	@Override
	public final void onContainerChanged(final DocumentAnnotations annotations) {
		DebugLog.b();
		NoteChangeEvent event = new NoteChangeEvent(3);
		event.owner = annotations;
		BusProvider.getBus().post(event);

		// Only this container-level change fetches with true; the document-level callbacks pass
		// false.
		annotations.fetchActivity(true);
	}

	@Override
	public final void onDocumentChanged(
			final DocumentAnnotations annotations,
			final Document note) {
		DebugLog.b();
		// Detach the app's listener from the removed document
		synchronized (note.lock) {
			note.observers.remove(app.documentListener);
		}
		note.observer = null;
		NoteChangeEvent event = new NoteChangeEvent(2);
		event.note = note;
		event.owner = annotations;
		BusProvider.getBus().post(event);

		annotations.fetchActivity(false);
	}

	@Override
	public final void onPageChanged(
			final DocumentAnnotations annotations,
			final Document note, final Object id) {
		DebugLog.b();
		// Integer ids 1000, 1001 and 1002 each send one analytics event (document import, gallery
		// photo import, camera photo import); other ids and non-Integer values send none.
		if (id != null && id instanceof Integer) {
			int eventId = ((Integer)id).intValue();
			if (eventId == 1000) {
				app.sendEvent("Workspace", "import", "Document Import");
			} else if (eventId == 1001) {
				app.sendEvent("Workspace", "import",
						"Photo Import From Gallery");
			} else if (eventId == 1002) {
				app.sendEvent("Workspace", "import",
						"Photo Import From Camera");
			}
		}

		note.addAttachListener(app.documentListener);
		note.observer = app.documentCallback;
		NoteChangeEvent event = new NoteChangeEvent(1);
		event.note = note;
		event.owner = annotations;
		// The original id travels with the event as its value.
		event.value = id;
		BusProvider.getBus().post(event);

		annotations.fetchActivity(false);
	}

}
