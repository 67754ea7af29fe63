/*
 * Runnable that hands a stored change map to the container's onRemoteChange when it runs.
 */
package com.rendavan.bfserver;

import java.util.Map;

final class ApplyMapAltTask implements Runnable {
    final Container container;
    final Map map;
    
    ApplyMapAltTask(final Container container, final Map map) {
        this.container = container;
        this.map = map;
    }
    
    @Override
    public final void run() {
        container.onRemoteChange(this.map);
    }
}
