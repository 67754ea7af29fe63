/*
 * Applies the choice made in the popup opened by CollaboratorClickListener: the tapped option's
 * index tag becomes a role through linkRoleAt for public entries or roleAt otherwise.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Entity;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class RolePopupClickListener implements View.OnClickListener {
	final CollaboratorClickListener parent;

	RolePopupClickListener(CollaboratorClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.fragment.viewHelper.dismiss();
		Entity.Role role = null;
		if (parent.isPublicRole) {
			role = ShareCollaboratorFragment.linkRoleAt((int) (Integer) v.getTag());
		} else {
			role = ShareCollaboratorFragment.roleAt((int) (Integer) v.getTag());
		}

		// A null role means the option removes the sharing instead of changing the role.
		if (role == null) {
			parent.fragment.getApp().trackEvent("Share", "click",
					IAnnotateUtils.getLocalizedString(parent.fragment.getBaseActivity(), R.string.remove_sharing));
			parent.fragment.removeSharing();
		} else {
			int position = parent.position;
			parent.fragment.status = position;
			// Picking the role the entity already has ends here, after status is set but before
			// any request is sent.
			if (parent.fragment.sharingList.get(position).role == role) {
				return;
			}

			// pendingUpdate stays true until RoleUpdateCallback2 hears back from changeRole.
			parent.fragment.pendingUpdate = true;
			
			parent.fragment.getNavigationController().executeRunnable(new WaitForBusyRunnable(parent.fragment),
					"role_update_task", null, true, parent.fragment.getString(R.string.progress_wait));

			Entity entity = parent.fragment.sharingList.get(position);
			parent.fragment.sharingManager.changeRole(role, entity, new RoleUpdateCallback2(parent.fragment));
		}
	}
}
