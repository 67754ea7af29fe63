/*
 * Reacts to broadcasts about the document shown in a PdfActivityV2. A rename action reopens the
 * document by the session and document ids taken from the serialized DocumentMeta extra. A remove
 * action closes the activity, and any other action is ignored.
 */
package com.rendavan.iannotate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendavan.iannotate.model.DocumentMeta;

final class DocumentActionReceiver extends BroadcastReceiver {
    final PdfActivityV2 activity;


    DocumentActionReceiver(PdfActivityV2 pdfactivity)
    {
        activity = pdfactivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if ("com.rendavan.android.iannotate.action.RENAME_DOCUMENT".equals(s))
        {
            DocumentMeta documentmeta = (DocumentMeta)intent.getSerializableExtra("extra_document_meta");
            // Without the extra the broadcast has no effect.
            if (documentmeta != null)
            {
                activity.openDocumentById(documentmeta.getSessionId(), documentmeta.getDocumentId());
            }
        } else
        if ("com.rendavan.android.iannotate.action.REMOVE_DOCUMENT".equals(s))
        {
            activity.finish();
            return;
        }
    }
}
