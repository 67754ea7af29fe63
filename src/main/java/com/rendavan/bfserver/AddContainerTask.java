/*
 * Runnable that retries ContainerManager.addContainer for one server container id and its map;
 * addContainer schedules it 500 ms later while a container create is still pending.
 */
package com.rendavan.bfserver;

import java.util.Map;

final class AddContainerTask implements Runnable {
    final ContainerManager owner;
    final String cid;
    @SuppressWarnings("rawtypes")
	final Map payload;
    
    AddContainerTask(final ContainerManager owner, final String cid, @SuppressWarnings("rawtypes") final Map payload) {
        this.owner = owner;
        this.cid = cid;
        this.payload = payload;
    }
    
    @Override
    public final void run() {
        this.owner.addContainer(this.cid, this.payload);
    }
}
