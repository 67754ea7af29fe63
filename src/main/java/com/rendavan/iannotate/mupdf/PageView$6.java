package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.model.PageText;

/**
 * Loads page text off the UI thread, then redraws the search overlay with it.
 */
class PageView$6 extends AsyncTask<Void, Void, PageText> {
    final PageView pageView;

    PageView$6(final PageView pageView) {
        super();
        this.pageView = pageView;
    }

    protected PageText doInBackground(final Void... array) {
        return this.pageView.getText();
    }

    protected void onPostExecute(final PageText mText) {
        this.pageView.mText = mText;
        this.pageView.mSearchView.invalidate();
    }
}
