/*
 * Shows the role-update-failed toast for the owner's activity on the UI thread. The collaborator
 * list is left as it was.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class RoleUpdateFailedRunnable implements Runnable {
    final RoleUpdateCallback callback;

    RoleUpdateFailedRunnable(RoleUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        IAnnotateUtils.showToastResource(R.string.toast_role_update_failed, callback.owner.getActivity());
    }
}
