/*
 * Search task bound to the search activity. When a search finishes, its results are stored in the
 * shared search data under the activity's file path, and then a COMPLETED event carrying that path
 * is posted on the event bus.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.SearchActionEvent;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.util.SearchUtilData;

final class SearchCompletionTask extends SearchTaskBase {
    final SearchUtilActivity activity;

    SearchCompletionTask(SearchUtilActivity searchUtilActivity, BaseActivity baseActivity, MuPDFCore muPDFCore) {
        super(baseActivity, muPDFCore);
        this.activity = searchUtilActivity;
    }

    @Override // com.rendavan.iannotate.SearchTaskBase
    public final void onSearchComplete(SearchResults searchResults) {
        // Results are stored before the event is posted, so listeners handling COMPLETED can fetch
        // them by path.
        SearchUtilData.getInstance().putSearchResults(this.activity.filePath, searchResults);
        SearchActionEvent searchActionEvent = new SearchActionEvent(SearchActionEvent.Action.COMPLETED);
        searchActionEvent.text = this.activity.filePath;
        BusProvider.getBus().post(searchActionEvent);
    }
}
