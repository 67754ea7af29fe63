/*
 * Calls checkUsageWindow through the manager of the NotifyOpenedTask that scheduled it.
 */
package com.rendavan.annotation;

final class RescheduleUsageTask implements Runnable {
    final NotifyOpenedTask task;

    RescheduleUsageTask(NotifyOpenedTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        task.manager.checkUsageWindow();
    }
}
