/*
 * Forwards the library's document-ready callback to the event bus as ToolEvent code 6 carrying the
 * document, after logging through DebugLog.
 */
package com.rendavan.iannotate;

import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAttachListener;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.ToolEvent;
import com.rendavan.iannotate.util.DebugLog;

public final class DocumentStatusListener implements DocumentAttachListener {
    final IAnnotateApp app;

    public DocumentStatusListener(IAnnotateApp application) {
        this.app = application;
    }

    @Override
    public final void onDocumentReady(Document document) {
        final String TAG2 = IAnnotateApp.TAG;
        new StringBuilder("@@## sessionDocumentDidUpdateStatus session name :").append(document.getName());
        DebugLog.info();
        ToolEvent updateEvent = new ToolEvent(6);
        // The ready document travels in the pageInfo field, the same field SessionEventBridge uses
        // for its events.
        updateEvent.pageInfo = document;
        BusProvider.getBus().post(updateEvent);
    }
}
