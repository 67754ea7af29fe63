/*
 * Runs on the UI thread once a thumbnail is ready. It shows the thumbnail and notifies the
 * loader's completion listener.
 */
package com.rendavan.iannotate.util;

import android.view.View;

final class ThumbnailShowRunnable implements Runnable {
    final ThumbnailLoader owner;

    ThumbnailShowRunnable(ThumbnailLoader owner) {
        this.owner = owner;
    }

    public final void run() {
        if ((owner.imageView != null) && (owner.filePath != null)) {
            Object openRenderFilePathTag = owner.imageView.getTag();
            // The bitmap is shown only if the view still carries the Integer tag the loader was
            // built with, so a view retagged for another item in the meantime keeps its image.
            if ((openRenderFilePathTag instanceof Integer) && (((Integer) openRenderFilePathTag) == owner.viewTag)) {
                owner.imageView.setImageBitmap(owner.bitmap);
                if (owner.loadingView != null) {
                    owner.loadingView.setVisibility(View.GONE);
                }
            }
        }

        new StringBuilder("##Queue runnable listener ").append(owner.completionListener);
        DebugLog.log();
        if (owner.completionListener != null) {
            owner.completionListener.onComplete(null);
        }
    }
}
