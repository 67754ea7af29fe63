/*
 * Search task bound to the fragment. When a search completes, the results are stored in
 * SearchUtilData under the document's file path. A COMPLETED SearchActionEvent carrying that path
 * is then posted on the event bus, and finally the reader view sets up its children again.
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

/**
 * Search task for the fragment.
 */
final class SearchResultHandler2 extends SearchTaskBase {
    final PdfFragment2 owner;

    /**
     * The activity and core go to SearchTaskBase; the owner supplies the file path and reader view
     * once results arrive.
     */
    SearchResultHandler2(PdfFragment2 owner, BaseActivity baseActivity, MuPDFCore core) {
        super(baseActivity, core);
        this.owner = owner;
    }

    @Override
    public void onSearchComplete(SearchResults searchResults) {
        final java.lang.StringBuilder builder = new java.lang.StringBuilder();
        builder.append("###set search result:");
        builder.append(owner.document.getFilePath());
        DebugLog.logDebug();
        SearchUtilData.getInstance();
        // The results are keyed by file path, the same string placed in the event's text field, so
        // a receiver can find them by that key.
        SearchUtilData.putSearchResults(owner.document.getFilePath(), searchResults);
        SearchActionEvent event = new SearchActionEvent(SearchActionEvent.Action.COMPLETED);
        event.text = owner.document.getFilePath();
        BusProvider.getBus().post(event);
        // This step runs only after the results are stored and the event is posted.
        owner.readerView.resetupChildren();
    }
}
