/*
 * Handles a document picked in the browser. A document with no local file only shows a toast.
 * Otherwise the document's session localId and record id are packed into an Intent. That Intent is
 * either returned to the caller as the result or used to open PdfActivityV2, and the activity
 * finishes in both cases.
 */
package com.rendavan.iannotate;

import android.content.Intent;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.fragment.DocumentSelectListener;
import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class DocumentSelectionListener implements DocumentSelectListener {
    final DocumentBrowserActivity activity;

    DocumentSelectionListener(DocumentBrowserActivity documentbrowseractivity) {
        activity = documentbrowseractivity;
    }

    @Override
    public final void onDocumentSelected(Document document) {
        // A document whose file is still downloading cannot be opened yet.
        if(!document.hasFile()) {
            IAnnotateUtils.showToastResource(R.string.toast_document_download_in_progress, activity);
        } else {
            Intent intent = new Intent();
            intent.putExtra("extra_document_meta", new DocumentMeta(document.container.document.localId, document.info.record.recordId));
            // When hasCallingActivity() is true, the Intent goes back as a RESULT_OK (-1) result
            // instead of starting the viewer.
            if(activity.hasCallingActivity()) {
                activity.setResult(-1, intent);
            } else {
                intent.setClass(activity, PdfActivityV2.class);
                activity.startActivity(intent);
            }
            // Runs after either branch, so the browser closes once a document is handed off.
            activity.finish();
        }
    }
}
