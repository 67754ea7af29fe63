/*
 * Observes document changes and posts each one to the shared event bus as a ToolEvent, with the
 * document in pageInfo. Each callback has its own code: 5 for a changed document, 1 for an added
 * annotation, 2 for a removed one, 3 for a changed one and 4 for an added comment. Annotation
 * callbacks carry the annotation in colorInfo, and comments carry the CommentInfo in zoomInfo.
 */
package com.rendavan.iannotate;

import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.CommentInfo;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentObserver;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.ToolEvent;

final class SessionEventBridge implements DocumentObserver {
    final IAnnotateApp app;

    SessionEventBridge(IAnnotateApp annotateApp) {
        this.app = annotateApp;
    }

    @Override
    public final void onDocumentChanged(Document document) {
        // Code 5 carries only the document, with no annotation payload.
        ToolEvent pageEvent = new ToolEvent(5);
        pageEvent.pageInfo = document;
        BusProvider.getBus().post(pageEvent);
    }

    @Override
    public final void onAnnotationAdded(Document document, Annotation2 annotation) {
        ToolEvent annotateEvent = new ToolEvent(1);
        annotateEvent.pageInfo = document;
        annotateEvent.colorInfo = annotation;
        BusProvider.getBus().post(annotateEvent);
    }

    @Override
    public final void onCommentAdded(Document document, CommentInfo commentInfo) {
        ToolEvent commentEvent = new ToolEvent(4);
        commentEvent.pageInfo = document;
        // Comments use zoomInfo rather than colorInfo, so subscribers must check the code before
        // reading a payload field.
        commentEvent.zoomInfo = commentInfo;
        BusProvider.getBus().post(commentEvent);
    }

    @Override
    public final void onAnnotationRemoved(Document document, Annotation2 annotation) {
        ToolEvent lineBreakRemoveEvent = new ToolEvent(2);
        lineBreakRemoveEvent.pageInfo = document;
        lineBreakRemoveEvent.colorInfo = annotation;
        BusProvider.getBus().post(lineBreakRemoveEvent);
    }

    @Override
    public final void onAnnotationChanged(Document document, Annotation2 annotation) {
        ToolEvent lineBreakUpdateEvent = new ToolEvent(3);
        lineBreakUpdateEvent.pageInfo = document;
        lineBreakUpdateEvent.colorInfo = annotation;
        BusProvider.getBus().post(lineBreakUpdateEvent);
    }
}
