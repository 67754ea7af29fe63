package com.rendavan.bfserver;

/**
 * Outcome of one sync action: finish sets complete, fail stores an error that may be null, and
 * both set changed.
 */
final class SyncStatus {
    boolean changed;
    String error;
    boolean complete;
    String action;
    
    SyncStatus(final String action) {
        this.action = action;
    }
    
    final void finish() {
        this.complete = true;
        this.changed = true;
    }
    
    final void fail(final String error) {
        this.error = error;
        this.changed = true;
    }
}
