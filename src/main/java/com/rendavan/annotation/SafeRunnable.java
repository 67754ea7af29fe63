/*
 * Runs a task and catches any Exception it throws, only touching the warning counter; Errors still
 * propagate.
 */
package com.rendavan.annotation;

final class SafeRunnable implements Runnable {

    final Runnable m_task;

    final public void run() {
        try {
            m_task.run();
        }
        catch (Exception a_ex) {
            AppUtils.getWarningCount();
        }
    }

    SafeRunnable(Runnable a_task)
    {
        m_task = a_task;
    }
}
