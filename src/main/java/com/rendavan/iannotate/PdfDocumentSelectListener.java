/*
 * When a document session is picked in the PDF reader, closes the search panel on tablets,
 * dismisses accessory popups and opens the document browser for that session, expecting a result
 * back.
 */
package com.rendavan.iannotate;

import android.content.Intent;

import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.fragment.OnSessionSelectedListener;

final class PdfDocumentSelectListener implements OnSessionSelectedListener {
    final PdfActivityV2 activity;

    PdfDocumentSelectListener(PdfActivityV2 pdfActivityV2) {
        this.activity = pdfActivityV2;
    }

    @Override // com.rendavan.iannotate.fragment.OnSessionSelectedListener
    public final void onSessionSelected(DocumentAnnotations documentAnnotations) {
        if (this.activity.tablet) {
            this.activity.closeSearchPanel();
        }
        this.activity.dismissAccessoryPopups();
        Intent intent = new Intent(this.activity, DocumentBrowserActivity.class);
        intent.putExtra("SessionId", documentAnnotations.document.localId);
        // Request code 223 comes back with the browser's result so the reader can tell it apart
        // from other results.
        this.activity.startActivityForResult(intent, 223);
    }
}
