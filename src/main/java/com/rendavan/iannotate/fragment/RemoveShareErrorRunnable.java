/*
 * Failure path of removing all sharing. It clears isRemovingShare, which ends the
 * WaitWhileRemovingRunnable loop, and then shows an error toast. The entity list is left
 * untouched.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class RemoveShareErrorRunnable implements Runnable {
    final RemoveShareCallback callback;

    RemoveShareErrorRunnable(RemoveShareCallback removeShareCallback) {
        callback = removeShareCallback;
    }

    @Override
    public void run() {
        callback.fragment.isRemovingShare = false;
        IAnnotateUtils.showShortToastResource(R.string.toast_error_remove_share, callback.fragment.getActivity());
    }
}
