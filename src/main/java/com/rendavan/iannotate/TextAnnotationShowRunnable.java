/*
 * Shows an import success notification naming the document found by the DocumentMeta's session and
 * document ids. The lookup happens when run executes, so the document has to exist at that moment.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class TextAnnotationShowRunnable
    implements Runnable {

    final PdfActivityV2 activity;
    final DocumentMeta meta;

    TextAnnotationShowRunnable(PdfActivityV2 pdfactivity, DocumentMeta documentmeta)
    {
        activity = pdfactivity;
        meta = documentmeta;
    }

    @Override
    public final void run()
    {
        IAnnotateUtils.showImportSuccessNotification(activity, activity.parentLayout, activity.getAppInstance().findDocument(meta.getSessionId(), meta.getDocumentId()).getName());
    }
}
