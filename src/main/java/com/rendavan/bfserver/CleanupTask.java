/*
 * Runnable that makes the manager send server deletions for containers the store lists as deleted.
 */
package com.rendavan.bfserver;

public final class CleanupTask implements Runnable {
    final ContainerManager owner;
    
    public CleanupTask(final ContainerManager owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.deleteRemoteContainers();
    }
}
