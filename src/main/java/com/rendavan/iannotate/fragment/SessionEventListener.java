/*
 * Receives session events for the file browser fragment and keeps its session list and adapter in
 * step. A changed session is removed on the UI thread through SessionRemoveRunnable. A flag change
 * re-sorts the list and a refresh redraws it. An added session may raise an in-app notification.
 * It is then loaded, appended if it is new, and the list is refreshed.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.annotation.ResourceInfo;
import com.rendavan.annotation.SessionListener;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class SessionEventListener implements SessionListener {

	final FileBrowserFragment fragment;

	SessionEventListener(final FileBrowserFragment fileBrowserFragment) {
		this.fragment = fileBrowserFragment;
	}

	@Override
	public final int getSessionCount(final ResourceInfo resourceInfo) {
		// Always reports zero, whatever resource is asked about.
		return 0;
	}

	@Override
	public final void onSessionChanged(final DocumentAnnotations session) {
		DebugLog.info();
		// The removal is posted to the UI thread because the session list backs the adapter's
		// views.
		this.fragment.getActivity().runOnUiThread(
				new SessionRemoveRunnable(this, session));
	}

	@Override
	public final void onSessionClosed(final DocumentAnnotations session) {
		DebugLog.info();
	}

	@Override
	public final void onSessionFlagChanged(final DocumentAnnotations session) {
		fragment.sortSessions();
	}

	@Override
	public final void onSessionsRefreshed() {
		fragment.sessionAdapter.notifyDataSetChanged();
	}

	/**
	 * Synchronized on this listener, so two concurrent additions cannot both pass the contains
	 * check and add the same session twice.
	 */
	@Override
	public final synchronized void onSessionAdded(
			final DocumentAnnotations sessionAnnotation, final Object objSessionResp) {
		// Only sessions that cannot be edited trigger the notification, and only when the app
		// allows notifications. Any open popup is dismissed first.
		if (!sessionAnnotation.canEdit()
				&& fragment.getApp().shouldShowNotifications()) {
			fragment.dismissPopup();
			IAnnotateUtils.showInAppNotification(
					fragment.getActivity(),
					String.format(
							fragment.getString(R.string.new_share_in_app_notification),
							sessionAnnotation.getOwner(),
							sessionAnnotation.getName()),
					fragment.getView(),
					5000L, false);

		}

		fragment.loadSession(sessionAnnotation);

		// The contains check prevents duplicates when a session is reported again. Re-sorting
		// happens only when the list actually grew, but the adapter is refreshed either way.
		if (!fragment.sessions.contains(sessionAnnotation)) {
			fragment.sessions.add(sessionAnnotation);
			new StringBuilder("Session Name [")
					.append(sessionAnnotation.getName()).append("], Modification date [")
					.append(sessionAnnotation.getModified()).append("]");
			DebugLog.info();
			fragment.sortSessions();
		}
		fragment.refreshAdapter();

	}

	@Override
	public final void onLimitChanged() {
	}
}
