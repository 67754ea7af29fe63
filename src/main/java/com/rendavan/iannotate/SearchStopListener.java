/*
 * On cancel, posts a STOPPED search event to the bus. The event's text is set to the path of the
 * document shown in the fragment, identifying whose search ended.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.eventbus.SearchActionEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.view.CancelCallback;

final class SearchStopListener implements CancelCallback {
    final PdfActivity activity;

    SearchStopListener(PdfActivity pdfActivity) {
        activity = pdfActivity;
    }

    @Override
    public final void onCancel() {
        SearchActionEvent searchEvent = new SearchActionEvent(
                SearchActionEvent.Action.STOPPED);

        searchEvent.text = activity.pdfFragment.documentUri.getPath();
        BusProvider.getBus().post(searchEvent);
    }
}
