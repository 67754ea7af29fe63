/*
 * Opens the role-picker popup for one collaborator row when its role view is tapped. The adapter
 * keeps position current. onClick stores the popup in fragment.viewHelper and records
 * isPublicRole, so RolePopupClickListener can dismiss the popup and map the tapped option's index
 * tag to a role.
 */
package com.rendavan.iannotate.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Entity;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.ColorWindow;

final class CollaboratorClickListener implements View.OnClickListener {
	int position;
	boolean isPublicRole;
	final ShareCollaboratorFragment fragment;
	View view;

	public CollaboratorClickListener(ShareCollaboratorFragment fragment,
			View roleView) {
		this.fragment = fragment;
		view = roleView;
		// Registers itself, so constructing the listener is enough to wire the row's role view.
		roleView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Acts only when the fragment's entity can be edited and never on the owner's row; other
		// taps do nothing.
		if (fragment.entity.canEdit()
				&& fragment.sharingList.get(position).role != Entity.Role.OWNER) {
			if (fragment.sharingList.get(position).type == Entity.Type.WORLD) {
				isPublicRole = true;
			} else {
				isPublicRole = false;
			}

			RelativeLayout popupView = (RelativeLayout) LayoutInflater.from(
					view.getContext()).inflate(R.layout.popup_collaborator_role,
					null);
			if (isPublicRole) {
				popupView = (RelativeLayout) LayoutInflater.from(
						view.getContext()).inflate(R.layout.popup_public_role,
						null);
			}

			fragment.viewHelper = new ColorWindow(popupView.getContext(),
					popupView);
			ViewGroup scroller = (ViewGroup) popupView.findViewById(R.id.scroller);

			// Each option's tag is its index, which RolePopupClickListener turns into a role; the
			// first option is hidden for users outside the pro plan, but the other indices stay
			// fixed.
			for (int i = 0; i < scroller.getChildCount(); i++) {
				View buttonView = scroller.getChildAt(i);
				buttonView.setTag(i);
				buttonView.setOnClickListener(new RolePopupClickListener(this));

				User user = IAnnotateUtils.getCurrentUser(fragment.getBaseActivity());
				new StringBuilder("@@@@@isInProPlan: ").append(user.isInProPlan());
				DebugLog.e();
				if (!user.isInProPlan() && i == 0) {
					buttonView.setVisibility(View.GONE);
				}
			}
			fragment.viewHelper.outsideTouchable = true;
			fragment.viewHelper.focusable = true;
			fragment.viewHelper.show(view.findViewById(R.id.wheel_icon));

		}
	}

}
