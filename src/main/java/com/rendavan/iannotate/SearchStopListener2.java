/*
 * Turns a cancel callback into a STOPPED SearchActionEvent on the bus. The event's text holds the
 * open document's file path, the same value PdfBusEventHandler compares against to tell which
 * document a search event belongs to.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.SearchActionEvent;
import com.rendavan.iannotate.eventbus.SearchActionEvent.Action;
import com.rendavan.iannotate.view.CancelCallback;

final class SearchStopListener2
            implements CancelCallback {

        final PdfActivityV2 activity;


        SearchStopListener2(PdfActivityV2 pdfactivity)
        {
            activity = pdfactivity;
        }

        @Override
        public final void onCancel()
        {
            SearchActionEvent searchactionevent = new SearchActionEvent(Action.STOPPED);
            searchactionevent.text = activity.pdfFragment.getDocument().getFilePath();
            BusProvider.getBus().post(searchactionevent);
        }
    }
