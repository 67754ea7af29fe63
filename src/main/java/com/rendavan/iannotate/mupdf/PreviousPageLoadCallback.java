/*
 * Marks slot 1 (the previous page) of the owning PageLoadTask's shared status array as done once
 * that page's annotations finish loading.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.model.CompletionCallback;

class PreviousPageLoadCallback implements CompletionCallback {
    private final PageLoadTask task;

    PreviousPageLoadCallback(PageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(Object result) {
        synchronized (task.pageUpdateStatus) {
            task.pageUpdateStatus[1] = true;
        }
    }
}
