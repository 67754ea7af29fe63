/*
 * Result callback for SharePermissions.unshareAll, started by
 * SessionShareFragment.startRemoveSharing. Both outcomes are moved onto the UI thread because the
 * runnables change views, flags and toasts.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.ActionCallback;

final class RemoveShareCallback implements ActionCallback {
    final SessionShareFragment fragment;

    RemoveShareCallback(SessionShareFragment sessionShareFragment) {
        fragment = sessionShareFragment;
    }

    @Override
    public void onSuccess() {
        fragment.getActivity().runOnUiThread(new RemoveShareSuccessRunnable(this));
    }

    @Override
    public void onFailure() {
        fragment.getActivity().runOnUiThread(new RemoveShareErrorRunnable(this));
    }

};
