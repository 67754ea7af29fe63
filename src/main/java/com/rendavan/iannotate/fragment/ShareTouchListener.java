/*
 * When the loaded sharing data says no more can be shared, intercepts the finger lifting on the
 * view this listener is attached to and shows the same plan-based prompt as
 * ShareEditorActionListener.
 */
package com.rendavan.iannotate.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class ShareTouchListener implements View.OnTouchListener {
	final ShareCollaboratorFragment fragment;

	ShareTouchListener(ShareCollaboratorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Returning true consumes the touch so the view does not handle it; every other action,
		// and the allowed case, returns false and passes through.
		case MotionEvent.ACTION_UP:
			if (null != fragment.sharingManager
					&& !fragment.sharingManager.canShareMore()) {
				User user = IAnnotateUtils.getCurrentUser(fragment
						.getContext());

				// Pro plan gets a contact-us alert; users in neither the free nor the basic plan
				// get an upgrade alert; the rest get the upgrade dialog.
				if (user.isInProPlan()) {
					AlertDialogFragment
							.showContactUsAlert(
									fragment.getContext(),
									fragment.getFragmentManager(),
									"dialog_pro_upgrade_worspace_share");
				} else if (!user.isInFreePlan() && !user.isInBasicPlan()) {
					String messageStringRes = IAnnotateUtils.getCurrentUser(
							fragment.getBaseActivity()).isInFreePlan() ? fragment
							.getString(R.string.alert_share_upgrade_free_user)
							: fragment
									.getString(R.string.alert_share_upgrade_basic_user);
					AlertDialogFragment.showUpgradeAlert(
							fragment.getBaseActivity(), fragment.getFragmentManager(),
							"dialog_add_user_upgrade", messageStringRes);

				} else {
					IAnnotateUtils.showUpgradeDialog(fragment.getContext(), 2,
							fragment.purchaseHelper);
				}
				return true;
			}
		}
		return false;
	}
}
