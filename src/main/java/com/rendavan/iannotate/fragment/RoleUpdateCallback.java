/*
 * Receives the outcome of a role change. It clears owner.isRefreshing first, then posts
 * RoleUpdatedRunnable or RoleUpdateFailedRunnable to the activity's UI thread.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.ActionCallback;

final class RoleUpdateCallback implements ActionCallback {
    final SessionShareFragment owner;

    RoleUpdateCallback(SessionShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess() {
        owner.isRefreshing = false;
        owner.getActivity().runOnUiThread(new RoleUpdatedRunnable(this));
    }

    @Override
    public final void onFailure() {
        owner.isRefreshing = false;
        owner.getActivity().runOnUiThread(new RoleUpdateFailedRunnable(this));
    }
}
