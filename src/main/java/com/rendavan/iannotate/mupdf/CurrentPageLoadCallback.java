/*
 * Marks slot 0 (the displayed page) of the owning PageLoadTask's shared status array as done once
 * that page's annotations finish loading.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.model.CompletionCallback;

class CurrentPageLoadCallback implements CompletionCallback {
    private final PageLoadTask task;

    CurrentPageLoadCallback(PageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(Object result) {
        // Holds the array's lock while writing.
        synchronized (task.pageUpdateStatus) {
            task.pageUpdateStatus[0] = true;
        }
    }
}
