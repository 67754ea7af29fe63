/*
 * Scheduled by the SessionManager constructor 2 seconds after the first load, to run the first
 * checkUsageWindow.
 */
package com.rendavan.annotation;

/**
 * Automate checking usage windows periodically.
 */
final class UsageCheckTask implements Runnable {

    final SessionManager manager;

    UsageCheckTask(SessionManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.checkUsageWindow();
    }
}
