/*
 * Posted by applySessionLimit when it was called off the UI queue, so that it is called again from
 * the posted runnable.
 */
package com.rendavan.annotation;

final class RetryLimitTask implements Runnable {

    final SessionManager manager;

    RetryLimitTask(SessionManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.applySessionLimit();
    }
}
