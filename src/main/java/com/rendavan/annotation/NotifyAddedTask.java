/*
 * Posted by onAdded; when run it calls onSessionAdded with a null reason, and does nothing while
 * the manager has no listener.
 */
package com.rendavan.annotation;

/**
 * Tells the SessionManager's listener that a session was added.
 */
final class NotifyAddedTask implements Runnable
{
    final SessionManager manager;
    final DocumentAnnotations session;

    NotifyAddedTask(SessionManager sessionmanager, DocumentAnnotations documentannotations)
    {
        super();
        manager = sessionmanager;
        session = documentannotations;
    }

    @Override
    public final void run()
    {
        if(manager.listener != null)
            manager.listener.onSessionAdded(session, null);
    }
}
