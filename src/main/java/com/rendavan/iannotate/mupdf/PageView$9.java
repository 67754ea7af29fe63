package com.rendavan.iannotate.mupdf;

/**
 * Re-renders the full-page bitmap in place, without the busy indicator or annotation reload.
 */
class PageView$9 extends CancellableAsyncTask<Void, Void> {
    final PageView pageView;

    PageView$9(final PageView pageView, final CancellableTaskDefinition cancellableTaskDefinition) {
        super((CancellableTaskDefinition<Void, Void>) cancellableTaskDefinition);
        this.pageView = pageView;
    }

    public void onPostExecute(final Void void1) {
        this.pageView.mEntire.setImageBitmap(this.pageView.mEntireBm);
        this.pageView.mEntire.invalidate();
    }
}
