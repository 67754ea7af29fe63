/*
 * Posted to the UI thread by SessionEventListener. It removes a session from the fragment's list
 * and from the adapter's list, then redraws. The second removal does nothing when both refer to
 * the same list.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.DocumentAnnotations;

final class SessionRemoveRunnable implements Runnable {

	final SessionEventListener	listener;
	final DocumentAnnotations	session;

	SessionRemoveRunnable(final SessionEventListener eventListner,
			final DocumentAnnotations documentAnnotations) {
		this.listener = eventListner;
		this.session = documentAnnotations;
	}

	@Override
	public final void run() {
		listener.fragment.sessions.remove(session);
		listener.fragment.sessionAdapter.removeSession(session);
		listener.fragment.sessionAdapter
				.notifyDataSetChanged();

	}
}
