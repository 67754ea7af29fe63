/*
 * Applies the option chosen in the role popup. The popup is dismissed first, and the option's
 * index tag is mapped to a role through the public or collaborator table. A null role means
 * removal, which is tracked as an event and starts remove-sharing. Otherwise a change is sent only
 * when it differs from the current role, with a blocking progress task shown while
 * RoleUpdateCallback waits for the result.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.View.OnClickListener;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Entity.Role;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class RolePopupItemClickListener implements OnClickListener {
    final RoleClickListener holder;

    RolePopupItemClickListener(RoleClickListener holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        holder.owner.shareDialog.dismiss();
        Role role;
        if (holder.isPublicRole) {
            role = SessionShareFragment.roleForViewerOption((Integer) v.getTag());
        }
        else {
            role = SessionShareFragment.roleForCollaboratorOption((Integer) v.getTag());
        }

        if (role != null) {
            // Saved before the change check so RoleUpdatedRunnable can later tell whether the
            // entry at index 0 was the one changed.
            holder.owner.pendingPosition = holder.position;
            // Nothing is sent when the role is unchanged, and index 0 is changed only while
            // publicAccess is true. When access is not public, index 0 may hold the everyone entry
            // that ShareLoadCallback inserts.
            if (holder.owner.sharingEntities.get(holder.position).role != role
                    && (holder.position != 0 || holder.owner.sessionManager.publicAccess)) {
                // Raised before the progress task starts; RoleUpdateCallback lowers it on either
                // outcome.
                holder.owner.isRefreshing = true;
                holder.owner.getNavigationController().executeRunnable(
                        new WaitWhileRefreshingRunnable(holder.owner),
                        "role_update_task", //$NON-NLS-1$
                        null,
                        true,
                        holder.owner.getString(R.string.progress_wait)
                );
                if (holder.position != 0 || holder.owner.sessionManager.publicAccess) {
                    holder.owner.sessionManager.changeRole(role,
                            holder.owner.sharingEntities.get(holder.position),
                            new RoleUpdateCallback(holder.owner));
                }
            }
        } else {
            holder.owner.getApp().trackEvent("Share", "click", IAnnotateUtils.getLocalizedString(holder.owner.getActivity(), R.string.remove_sharing)); //$NON-NLS-1$ //$NON-NLS-2$
            holder.owner.startRemoveSharing();
        }
    }
}
