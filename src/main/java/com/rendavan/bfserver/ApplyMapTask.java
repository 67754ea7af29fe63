/*
 * Wraps a container and a change map so that onRemoteChange can be invoked later as a Runnable.
 */
package com.rendavan.bfserver;

import java.util.Map;

final class ApplyMapTask implements Runnable {
    final Container container;
    final Map map;
    
    ApplyMapTask(final Container container, final Map map) {
        this.container = container;
        this.map = map;
    }
    
    @Override
    public final void run() {
        container.onRemoteChange(this.map);
    }
}
