package com.rendavan.iannotate;

import com.rendavan.iannotate.model.IADoc;

/**
 * Opens the document chosen in the library, once the library is closed.
 */
final class OpenDocumentRunnable implements Runnable {
    final PdfActivity activity;
    final IADoc document;

    OpenDocumentRunnable(PdfActivity pdfActivity, IADoc document) {
        activity = pdfActivity;
        this.document = document;
    }

    @Override
    public final void run() {
        activity.openDocument(document);
    }
}
