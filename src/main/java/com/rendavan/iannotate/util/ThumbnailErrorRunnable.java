/*
 * Runs on the UI thread for a failed or interrupted thumbnail load. It leaves the views alone and
 * only notifies the loader's completion listener, if one is set.
 */
package com.rendavan.iannotate.util;

final class ThumbnailErrorRunnable implements Runnable {
    final ThumbnailLoader owner;

    ThumbnailErrorRunnable(ThumbnailLoader owner) {
        this.owner = owner;
    }

    public final void run() {
        new StringBuilder("##Queue error runnable listener ").append(owner.completionListener);
        DebugLog.log();
        if (owner.completionListener != null) {
            owner.completionListener.onComplete(null);
        }
    }
}
