/*
 * Runnable that calls applySessionLimit on its manager; FinishLoadTask posts it once loading
 * completes.
 */
package com.rendavan.annotation;

final class ApplyLimitTask implements Runnable {

    final SessionManager manager;

    ApplyLimitTask(SessionManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.applySessionLimit();
    }
}
