/*
 * Once app data is loaded, opens the document described by a DocumentMeta if it can still be
 * found. When findDocument returns null for its session and document ids, the saved document_meta
 * file is deleted and the activity is replaced by DocumentBrowserActivity for the same session.
 */
package com.rendavan.iannotate;

import android.content.Intent;

import com.rendavan.annotation.AppData;
import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.storage.DataListener;

final class SessionOpenCallback
    implements DataListener {

    final PdfActivityV2 activity;
    final DocumentMeta meta;

    SessionOpenCallback(PdfActivityV2 pdfactivity, DocumentMeta documentmeta)
    {
        activity = pdfactivity;
        meta = documentmeta;
    }

    @Override
    public final void onDataReady(AppData appdata)
    {
        if(activity.getAppInstance().findDocument(meta.getSessionId(), meta.getDocumentId()) != null)
        {
        	activity.openDocument(meta);
        } else
        {
            IAnnotateUtils.deleteAppFile(activity, "document_meta");
            Intent intent = new Intent(activity, DocumentBrowserActivity.class);
            intent.putExtra("SessionId", meta.getSessionId());
            // The intent carries no task flags, unlike the session removal paths in
            // PdfBusEventHandler, so the browser joins the current task.
            activity.finish();
            activity.startActivity(intent);
        }
    }
}
