package com.rendavan.iannotate;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.model.AppState;

/**
 * Runnable used to post a pending object to the Bus, if any exists.
 */
final class PostPendingObjectRunnable implements Runnable {
    final PdfActivity activity;

    PostPendingObjectRunnable(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final void run() {
        Object pending = AppState.getInstance().payload;
        if (pending != null) {
            BusProvider.getBus().post(pending);
            AppState.getInstance().payload = null;
        }
    }
}
