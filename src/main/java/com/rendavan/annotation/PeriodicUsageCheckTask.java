/*
 * Calls checkUsageWindow; that method schedules this runnable 8 hours ahead whenever no reset is
 * due.
 */
package com.rendavan.annotation;

final class PeriodicUsageCheckTask implements Runnable {
    final SessionManager manager;

    PeriodicUsageCheckTask(SessionManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.checkUsageWindow();
    }
}
