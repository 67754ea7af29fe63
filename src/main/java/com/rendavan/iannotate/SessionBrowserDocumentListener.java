/*
 * When a session is picked in the session browser, remembers its local id on the activity and
 * opens the document browser for it, waiting for a result.
 */
package com.rendavan.iannotate;

import android.content.Intent;

import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.fragment.OnSessionSelectedListener;

final class SessionBrowserDocumentListener implements OnSessionSelectedListener {
    final SessionBrowserActivity activity;

    SessionBrowserDocumentListener(SessionBrowserActivity sessionBrowserActivity) {
        this.activity = sessionBrowserActivity;
    }

    @Override // com.rendavan.iannotate.fragment.OnSessionSelectedListener
    public final void onSessionSelected(DocumentAnnotations documentAnnotations) {
        this.activity.selectedSessionId = documentAnnotations.document.localId;
        Intent intent = new Intent(this.activity, DocumentBrowserActivity.class);
        intent.putExtra("SessionId", documentAnnotations.document.localId);
        // Request code 1 identifies this browser's result when it returns to the session browser.
        this.activity.startActivityForResult(intent, 1);
    }
}
