/*
 * Scheduled task that pulls the container from the server if it is still unloaded.
 */
package com.rendavan.bfserver;

final class ContainerLoadTask implements Runnable {

    final Container container;

    ContainerLoadTask(Container c) {
        container = c;
    }

    @Override
    public final void run() {
        container.pullIfNotLoaded();
    }
}
