/*
 * Posted after a usage reset: tells the listener the limit changed, then calls checkUsageWindow
 * again.
 */
package com.rendavan.annotation;

final class ResetUsageTask implements Runnable {
    final SessionManager manager;

    ResetUsageTask(SessionManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (manager.listener != null) {
            manager.listener.onLimitChanged();
        }
        manager.checkUsageWindow();
    }
}
