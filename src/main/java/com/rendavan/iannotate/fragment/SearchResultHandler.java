/*
 * Search task for PdfFragment. When a search completes, it stores the results under the document's
 * encoded path, posts a COMPLETED search event on the bus, then has the reader view
 * resetupChildren.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.SearchResults;
import com.rendavan.iannotate.SearchTaskBase;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.SearchActionEvent;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.SearchUtilData;

final class SearchResultHandler extends SearchTaskBase {
    final PdfFragment fragment;

    SearchResultHandler(PdfFragment pdfFragment, BaseActivity activity, MuPDFCore core) {
        super(activity, core);
        this.fragment = pdfFragment;
    }

    @Override
    public final void onSearchComplete(SearchResults r) {
        new StringBuilder("###set search result:").append(this.fragment.documentUri.getEncodedPath());
        DebugLog.debug();
        SearchUtilData.getInstance();
        // The encoded path is the key, and the same path goes into the event's text, so
        // subscribers can look the results up with it.
        SearchUtilData.putSearchResults(this.fragment.documentUri.getEncodedPath(), r);
        SearchActionEvent searchActionEvent = new SearchActionEvent(SearchActionEvent.Action.COMPLETED);
        searchActionEvent.text = this.fragment.documentUri.getEncodedPath();
        BusProvider.getBus().post(searchActionEvent);
        // Comes after storing and posting, so the results are already in SearchUtilData when the
        // reader's children are set up again.
        this.fragment.readerView.resetupChildren();
    }
}
