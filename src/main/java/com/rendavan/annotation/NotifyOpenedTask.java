/*
 * Posted by openSession: reports the new session to the listener with the request object as its
 * reason. It then schedules a RescheduleUsageTask 2 seconds later, which re-checks the usage
 * window. That scheduling happens even when no listener is set.
 */
package com.rendavan.annotation;

import java.util.concurrent.TimeUnit;

final class NotifyOpenedTask implements Runnable {
    final SessionManager manager;
    final DocumentAnnotations session;
    final Object data;

    NotifyOpenedTask(SessionManager manager, DocumentAnnotations session,
        Object data) {
        super();
        this.manager = manager;
        this.session = session;
        this.data = data;
    }

    @Override
    public final void run() {
        if (manager.listener != null) {
            manager.listener.onSessionAdded(session, data);
        }
        manager.server.getScheduler().schedule(
            AppUtils.safeRunnable(new RescheduleUsageTask(this)), 2000L,
            TimeUnit.MILLISECONDS);
    }
}
