package com.rendavan.iannotate;

import com.rendavan.iannotate.fragment.PdfFragment;
import com.rendavan.iannotate.model.IADoc;

/**
 * Runs when a tab's document is loaded again: puts back the page, zoom and scroll that
 * saveDocumentState stored in the document.
 */
final class RestoreStateRunnable implements Runnable {
    final PdfActivity activity;
    final IADoc document;

    RestoreStateRunnable(PdfActivity pdfActivity, IADoc document) {
        activity = pdfActivity;
        this.document = document;
    }

    @Override
    public final void run() {
        PdfFragment fragment = activity.pdfFragment;
        if (fragment == null || fragment.readerView == null) {
            return;
        }
        fragment.readerView.setDisplayedViewIndex(document.getPageIndex());
        fragment.readerView.setZoomScale(document.getZoomScale());
        fragment.readerView.setXScroll(document.getXScroll());
        fragment.readerView.setYScroll(document.getYScroll());
    }
}
