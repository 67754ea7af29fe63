package com.rendavan.bfserver;

/**
 * Runnable for a delayed refreshContainers call; onMessage schedules it 500 ms after a container
 * message.
 */
final class RefreshContainersTask implements Runnable {
    final ContainerManager owner;
    
    RefreshContainersTask(final ContainerManager owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.refreshContainers();
    }
}
