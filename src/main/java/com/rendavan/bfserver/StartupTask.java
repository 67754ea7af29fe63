package com.rendavan.bfserver;

/**
 * Runs 500 ms after connecting: matches the container list with the server, then sends queued
 * deletions.
 */
final class StartupTask implements Runnable {
    final ContainerManager owner;
    
    StartupTask(final ContainerManager owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.refreshContainers();
        this.owner.deleteRemoteContainers();
    }
}
