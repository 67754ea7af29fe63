/*
 * Receives the result of loading sharing permissions. On success it stores the result and its
 * entity list on the owner and strips owner entries. For a non-public session with entries left,
 * it then inserts the everyone entry at index 0, and clears isLoadingSharing only after all of
 * this. On failure it clears the flag and posts ShareLoadFailedRunnable to the UI thread.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.Entity;
import com.rendavan.annotation.ResponseCallback;
import com.rendavan.annotation.SharePermissions;
import com.rendavan.iannotate.util.DebugLog;

final class ShareLoadCallback implements ResponseCallback {
    final SessionShareFragment owner;

    ShareLoadCallback(SessionShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure() {
        String tag = SessionShareFragment.TAG;
        new StringBuilder("error: ").append((String) null); //$NON-NLS-1$
        DebugLog.logFailure();

        owner.isLoadingSharing = false;
        owner.getActivity().runOnUiThread(new ShareLoadFailedRunnable(this));
    }

    @Override
    public final void onSuccess(SharePermissions sharePermissions) {
        owner.sessionManager = sharePermissions;
        // The owner holds the same list object as the result, so the edits below also change
        // sharePermissions.entities.
        owner.sharingEntities = sharePermissions.entities;
        owner.removeOwnerEntities();

        if (!owner.sharingEntities.isEmpty() && !sharePermissions.publicAccess) {
            owner.sharingEntities.add(0, Entity.everyone());
        }

        owner.isLoadingSharing = false;
    }
}
