/*
 * Click handler for a session row's rename button. It sets activeSession to the row's session
 * before closing the row and opening the rename dialog, so the dialog acts on that session.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.annotation.DocumentAnnotations;

final class SessionRenameClickListener implements View.OnClickListener {
    final DocumentAnnotations session;

    final SessionListAdapter2 adapter;

    SessionRenameClickListener(SessionListAdapter2 sessionListAdapter2,
            DocumentAnnotations documentAnnotations) {
        adapter = sessionListAdapter2;
        session = documentAnnotations;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.activeSession = session;
        adapter.fragment.closeOpenedItem();
        adapter.fragment.showRenameSessionDialog();
    }
}
