/*
 * Finishes loading one session container registered in loadSessions and counts it in loadedCount.
 * Once that count reaches the session count, read under the manager lock, it posts an
 * ApplyLimitTask; with 3 sessions, the third run posts it.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Container;

final class FinishLoadTask implements Runnable {
    final SessionManager manager;
    final Container session;

    FinishLoadTask(SessionManager manager, Container container) {
        super();
        this.manager = manager;
        this.session = container;
    }

    @Override
    public final void run() {
        session.loadObjects();
        session.ensureCreated();
        SessionManager manager = this.manager;
        manager.loadedCount++;
        int sessionCount = 0;
        synchronized (manager.lock) {
            sessionCount = manager.sessions.size();
        }
        if (manager.loadedCount >= sessionCount) {
            AppUtils.postRunnable(AppUtils.safeRunnable(new ApplyLimitTask(
                manager)));
        }
    }
}
