/*
 * Handles the reply to LoadSharingRunnable's permission fetch. On success it looks up the current
 * user's entity by e-mail and asks to unshare it, with RemoveSharingCallback2 handling the result.
 * On failure it only logs an error.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.ResponseCallback;
import com.rendavan.annotation.SharePermissions;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class SharingCallback implements ResponseCallback {
    final LoadSharingRunnable parent;

    SharingCallback(LoadSharingRunnable anchor) {
        parent = anchor;
    }

    @Override
    public final void onFailure() {
        new StringBuilder("Error while loading sharing [").append((String) null).append("]");
        DebugLog.error();
    }

    @Override
    public final void onSuccess(SharePermissions permission) {
        // Remove the current user from the document's shares.
        permission.unshareEntity(permission.findUserEntity(IAnnotateUtils.getCurrentUser(parent.fragment
                .getActivity()).getEmail()), new RemoveSharingCallback2(this));
    }
}
