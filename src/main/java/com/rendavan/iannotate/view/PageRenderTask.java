/*
 * Wraps a render definition as an async task. When it finishes it invalidates the owning
 * ZoomInkView so the new bitmap is drawn. The result is ignored.
 */
package com.rendavan.iannotate.view;

import com.rendavan.iannotate.mupdf.CancellableAsyncTask;
import com.rendavan.iannotate.mupdf.CancellableTaskDefinition;

final class PageRenderTask extends CancellableAsyncTask {
    final ZoomInkView owner;

    PageRenderTask(ZoomInkView owner, CancellableTaskDefinition task) {
        super(task);
        this.owner = owner;
    }

    @Override
    public final void onPostExecute(Object result) {
        owner.invalidate();
    }
}
