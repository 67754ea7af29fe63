/*
 * Success path of removing all sharing, run on the UI thread. Clearing isRemovingShare first lets
 * WaitWhileRemovingRunnable return. Owner-role entities are then dropped from sharingEntities and
 * the collaborator adapter is notified before the unshare toast.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class RemoveShareSuccessRunnable implements Runnable {
    final RemoveShareCallback callback;

    RemoveShareSuccessRunnable(RemoveShareCallback removeShareCallback) {
        callback = removeShareCallback;
    }

    @Override
    public void run() {
        callback.fragment.isRemovingShare = false;
        callback.fragment.removeOwnerEntities();
        callback.fragment.collaboratorAdapter.notifyDataSetChanged();
        IAnnotateUtils.showShortToastResource(
                R.string.toast_unshare,
                callback.fragment.getActivity());
    }
}
