/*
 * Events SessionManager sends about sessions: refreshes, changes, additions with a reason,
 * closings, upgrade flag changes and limit changes.
 */
package com.rendavan.annotation;

public interface SessionListener {
	public void onSessionsRefreshed();

	public void onSessionChanged(DocumentAnnotations session);

	public void onSessionAdded(DocumentAnnotations session, Object reason);

	public void onLimitChanged();

	public void onSessionClosed(DocumentAnnotations session);

	public void onSessionFlagChanged(DocumentAnnotations session);

	public int getSessionCount(ResourceInfo info);
}
