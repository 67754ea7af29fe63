package com.rendavan.iannotate.mupdf;

/**
 * Loads the page's link rectangles off the UI thread, then stores them on the UI thread.
 */
class PageView$1 extends AsyncTask<Void, Void, LinkInfo[]> {
    final PageView pageView;

    PageView$1(final PageView pageView) {
        super();
        this.pageView = pageView;
    }

    protected LinkInfo[] doInBackground(final Void... array) {
        return this.pageView.getLinkInfo();
    }

    protected void onPostExecute(final LinkInfo[] mLinks) {
        // Stored even without a search overlay; the overlay only repaints when it exists.
        this.pageView.mLinks = mLinks;
        if (this.pageView.mSearchView != null) {
            this.pageView.mSearchView.invalidate();
        }
    }
}
