/*
 * Receives the result of removing a share. On success it has PdfFragment broadcast removal of the
 * fragment's session, reaching the fragment through SharingCallback and LoadSharingRunnable. On
 * failure it only logs an error.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.ActionCallback;
import com.rendavan.iannotate.util.DebugLog;

final class RemoveSharingCallback2 implements ActionCallback {
    final SharingCallback parent;

    RemoveSharingCallback2(SharingCallback anchor) {
        parent = anchor;
    }

    @Override
    public final void onSuccess() {
        PdfFragment.broadcastRemoveSessionOf(parent.parent.fragment, parent.parent.fragment.session);
    }

    @Override
    public final void onFailure() {
        new StringBuilder("Error while remove sharing [").append((String) null).append("]");
        DebugLog.error();
    }
}
