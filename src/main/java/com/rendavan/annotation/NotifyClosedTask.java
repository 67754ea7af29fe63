/*
 * Posted by onRemoved after the session has left the manager's list; when run it calls
 * onSessionClosed, and only if a listener is set.
 */
package com.rendavan.annotation;

/**
 * Tells the SessionManager's listener that a session was closed.
 */
final class NotifyClosedTask implements Runnable
{

    final SessionManager manager;
    final DocumentAnnotations session;

    NotifyClosedTask(SessionManager sessionmanager, DocumentAnnotations documentannotations)
    {
        super();
        manager = sessionmanager;
        session = documentannotations;
    }

    @Override
    public final void run()
    {
        if(manager.listener != null)
            manager.listener.onSessionClosed(session);
    }
}
