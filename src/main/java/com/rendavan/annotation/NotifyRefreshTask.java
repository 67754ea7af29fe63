package com.rendavan.annotation;

/**
 * Tells the SessionManager's listener that the sessions were refreshed.
 */
final class NotifyRefreshTask implements Runnable
{

    /**
     * Posted by onChanged. Does nothing when no listener is set.
     */
    final SessionManager manager;

    NotifyRefreshTask(SessionManager sessionmanager)
    {
        super();
        manager = sessionmanager;
    }

    @Override
    public final void run()
    {
        if(manager.listener != null)
            manager.listener.onSessionsRefreshed();
    }
}
