/*
 * Posts the event parked in AppState.payload to the bus, if there is one, then empties the slot.
 * The slot is cleared only after posting, so subscribers still see payload during the post.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.model.AppState;

final class PendingEventDispatcher
    implements Runnable {

    final PdfActivityV2 activity;

    PendingEventDispatcher(PdfActivityV2 pdfactivity)
    {
        activity = pdfactivity;
    }

    @Override
    public final void run()
    {
        Object obj = AppState.getInstance().payload;
        if (obj != null) {
            BusProvider.getBus().post(obj);
            AppState.getInstance().payload = null;
        }
    }
}
