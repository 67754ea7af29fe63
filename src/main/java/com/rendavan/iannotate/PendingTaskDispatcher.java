/*
 * Delivers the AnnotationUpdateEvent parked in AppState.eventListener to the bus, if one is
 * parked.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.eventbus.AnnotationUpdateEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.model.AppState;

final class PendingTaskDispatcher
    implements Runnable {

    final PdfActivityV2 activity;

    PendingTaskDispatcher(PdfActivityV2 pdfactivity)
    {
        activity = pdfactivity;
    }

    @Override
    public final void run()
    {
        AnnotationUpdateEvent annotationupdateevent = AppState.getInstance().eventListener;
        // The slot is cleared before posting, so an event parked by a subscriber during the post
        // survives instead of being wiped.
        AppState.getInstance().eventListener = null;
        if (annotationupdateevent != null)
        {
            BusProvider.getBus().post(annotationupdateevent);
        }
    }
}
