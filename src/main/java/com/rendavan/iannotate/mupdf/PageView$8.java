package com.rendavan.iannotate.mupdf;

import android.graphics.Point;
import android.graphics.Rect;

import com.rendavan.iannotate.util.DebugLog;

/**
 * Renders the zoomed patch. Its size and area are committed only after the bitmap is ready, so
 * until then they still describe the patch on screen.
 */
class PageView$8 extends CancellableAsyncTask<Void, Void> {
    final PageView pageView;
    final Point patchViewSize;
    final Rect patchArea;

    PageView$8(final PageView pageView, final CancellableTaskDefinition cancellableTaskDefinition, final Point patchViewSize, final Rect patchArea) {
        super((CancellableTaskDefinition<Void, Void>) cancellableTaskDefinition);
        this.pageView = pageView;
        this.patchViewSize = patchViewSize;
        this.patchArea = patchArea;
    }

    public void onPostExecute(final Void void1) {
        this.pageView.mPatchViewSize = this.patchViewSize;
        this.pageView.mPatchArea = this.patchArea;
        this.pageView.mPatch.setImageBitmap(this.pageView.mPatchBm);
        this.pageView.mPatch.invalidate();
        new StringBuilder("##mSelectedAnnotationIndex: ").append(this.pageView.mSelectedAnnotationIndex);
        DebugLog.logError();
        // Annotations are re-rendered only when none is selected (-1).
        if (this.pageView.mSelectedAnnotationIndex == -1) {
            this.pageView.annotationRender.layoutAnnotationViews();
        }
        // Laid out with the new area so the patch lines up with the bitmap it now shows.
        this.pageView.mPatch.layout(this.pageView.mPatchArea.left, this.pageView.mPatchArea.top, this.pageView.mPatchArea.right, this.pageView.mPatchArea.bottom);
    }
}
