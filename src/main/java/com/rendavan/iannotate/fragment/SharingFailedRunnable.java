/*
 * Shows the sharing-failed toast for the owner's activity and leaves the collaborator input and
 * list unchanged.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class SharingFailedRunnable implements Runnable {
    final SharingCallback2 callback;

    SharingFailedRunnable(SharingCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        IAnnotateUtils.showToastResource(R.string.toast_sharing_failed, callback.owner.getActivity());
    }
}
