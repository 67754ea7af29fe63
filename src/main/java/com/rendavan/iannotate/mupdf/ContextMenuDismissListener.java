/*
 * Cleanup that runs when the floating dialog closes after a delete was started from the context
 * menu, unless confirm replaced it first. It clears the page view's dialog reference, returns the
 * reader to Viewing, calls setModeForAnnotation(false, ...) on the captured annotation and posts
 * an EnabledEvent.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.EnabledEvent;
import com.rendavan.iannotate.mupdf.MuPDFView.Mode;
import com.rendavan.iannotate.view.DismissListener;

class ContextMenuDismissListener implements DismissListener{
    
    final ContextMenuClickListener listener;
    final Annotation annotation;

    ContextMenuDismissListener(ContextMenuClickListener listener,
            Annotation selectedAnnotation) {
                this.listener = listener;
                this.annotation = selectedAnnotation;
    }

    public void onDismiss() {
        listener.pageView.floatingdialog = null;
        listener.pageView.muPdfReaderView.setMode(Mode.Viewing);
        listener.pageView.annotationRender.setModeForAnnotation(false, annotation);
        EnabledEvent enabled = new EnabledEvent();
        BusProvider.getBus().post(enabled);
    }

}
