package com.rendavan.iannotate.mupdf;

import android.widget.ProgressBar;

import com.rendavan.android.iannotate.R;

/**
 * Full-page render: clears the old image before the render and swaps in mEntireBm after it.
 */
class PageView$2 extends CancellableAsyncTask<Void, Void> {
    final PageView pageView;

    PageView$2(final PageView pageView, final CancellableTaskDefinition cancellableTaskDefinition) {
        super((CancellableTaskDefinition<Void, Void>) cancellableTaskDefinition);
        this.pageView = pageView;
    }

    /**
     * Annotations load only outside fast scroll mode, and only after the new bitmap is in place.
     */
    public void onPostExecute(final Void void1) {
        this.pageView.removeView(this.pageView.mBusyIndicator);
        this.pageView.mBusyIndicator = null;
        this.pageView.mEntire.setImageBitmap(this.pageView.mEntireBm);
        this.pageView.mEntire.invalidate();
        this.pageView.setBackgroundResource(R.drawable.page_border);
        if (!this.pageView.isInFastScrollMode) {
            this.pageView.loadAnnotations();
        }
    }

    @Override
    public void onPreExecute() {
        // Opaque white (-1 as ARGB) stands in while there is no page bitmap.
        this.pageView.setBackgroundColor(-1);
        this.pageView.mEntire.setImageBitmap(null);
        this.pageView.mEntire.invalidate();
        // An indicator left by a render still in progress is reused, so repeated renders add only
        // one.
        if (this.pageView.mBusyIndicator == null) {
            this.pageView.mBusyIndicator = new ProgressBar(this.pageView.mContext);
            this.pageView.mBusyIndicator.setIndeterminate(true);
            this.pageView.addView(this.pageView.mBusyIndicator);
            // Added as INVISIBLE (4) and shown after 200 ms, so short renders never flash it.
            this.pageView.mBusyIndicator.setVisibility(4);
            this.pageView.mHandler.postDelayed(new PageView$2$1(this), 200L);
        }
    }
}
