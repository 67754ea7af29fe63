/*
 * Loads the objects of a container that was not ready during loadSessions; it neither registers a
 * session nor changes loadedCount.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Container;

final class LoadSessionDataTask implements Runnable {
    final SessionManager manager;
    final Container session;

    LoadSessionDataTask(SessionManager manager, Container container) {
        super();
        this.manager = manager;
        this.session = container;
    }

    @Override
    public final void run() {
        session.loadObjects();
    }
}
