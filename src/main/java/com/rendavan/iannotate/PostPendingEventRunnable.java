/*
 * Posts the AnnotationUpdateEvent held in the shared AppState to the event bus, at most once per
 * stored event.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.eventbus.AnnotationUpdateEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.model.AppState;

/**
 * Runnable used to post a pending AnnotationUpdateEvent to the Bus.
 */
final class PostPendingEventRunnable implements Runnable {
    final PdfActivity activity;

    PostPendingEventRunnable(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final void run() {
        // The stored event is read and cleared before posting, so a second run finds null and
        // posts nothing.
        AnnotationUpdateEvent event = AppState.getInstance().eventListener;
        AppState.getInstance().eventListener = null;

        if (event != null) {
            BusProvider.getBus().post(event);
        }
    }
}
