/*
 * Click handler for a session row's delete button. It stores the row's session as activeSession
 * before closing the opened row and showing the remove dialog, so the dialog acts on that session.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.annotation.DocumentAnnotations;

final class SessionDeleteClickListener implements View.OnClickListener {
    final DocumentAnnotations session;

    final SessionListAdapter2 adapter;

    SessionDeleteClickListener(SessionListAdapter2 sessionListAdapter2,
            DocumentAnnotations documentAnnotations) {
        adapter = sessionListAdapter2;
        session = documentAnnotations;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.activeSession = session;
        adapter.fragment.closeOpenedItem();
        adapter.fragment.showRemoveSessionDialog();
    }
};
