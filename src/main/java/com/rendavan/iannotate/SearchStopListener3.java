/*
 * Turns a cancel from the search UI into a STOPPED search event on the event bus, tagged with the
 * search activity's file path so listeners can tell which document's search ended.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.SearchActionEvent;
import com.rendavan.iannotate.view.CancelCallback;

final class SearchStopListener3 implements CancelCallback {
    final SearchUtilActivity activity;

    SearchStopListener3(SearchUtilActivity searchUtilActivity) {
        this.activity = searchUtilActivity;
    }

    @Override // com.rendavan.iannotate.view.CancelCallback
    public final void onCancel() {
        SearchActionEvent searchActionEvent = new SearchActionEvent(SearchActionEvent.Action.STOPPED);
        searchActionEvent.text = this.activity.filePath;
        BusProvider.getBus().post(searchActionEvent);
    }
}
