/*
 * Refreshes the collaborator list on the UI thread after a role change succeeds, and reports the
 * link state.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Entity;

final class RoleUpdatedRunnable implements Runnable {
    final RoleUpdateCallback callback;

    RoleUpdatedRunnable(RoleUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.owner.removeOwnerEntities();
        // When sessionManager.publicAccess is false, an everyone entry is put back at index 0 and
        // the private-link message is shown. When access is public and the changed entry was index
        // 0 with the role that option 0 maps to, the public-link message is shown instead.
        if (!callback.owner.sessionManager.publicAccess) {
            Entity everyone = Entity.everyone();
            callback.owner.sharingEntities.add(0, everyone);
            callback.owner.showMessage(callback.owner.getString(R.string.message_link_private));
        } else if (callback.owner.sessionManager.publicAccess
                && callback.owner.pendingPosition == 0
                && callback.owner.sharingEntities.get(
                        callback.owner.pendingPosition).role == SessionShareFragment.roleForViewerOption(0)) {
            callback.owner.showMessage(callback.owner.getString(R.string.message_link_public));
        }

        // Notified last so the redraw sees the removals and insertion above.
        callback.owner.collaboratorAdapter.notifyDataSetChanged();
    }
}
