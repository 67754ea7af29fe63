/*
 * Defers speaking an event's text: run() passes the event's text to the activity's speakText, so
 * the call can be posted and run later.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.eventbus.TextEvent;

final class ActionEventRunnable implements Runnable {
    final PdfActivity activity;
    final TextEvent event;

    ActionEventRunnable(PdfActivity pdfActivity, TextEvent speakEvent) {
        activity = pdfActivity;
        event = speakEvent;
    }

    @Override
    public final void run() {
        activity.speakText(event.text);
    }
}
