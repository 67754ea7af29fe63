/*
 * Handles the Done key in the collaborator input. It adds the typed collaborator unless the loaded
 * sharing data says no more can be shared; in that case it shows a prompt chosen by the current
 * user's plan.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class ShareEditorActionListener implements TextView.OnEditorActionListener {
	final ShareCollaboratorFragment fragment;

	ShareEditorActionListener(ShareCollaboratorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only Done is consumed; returning false for other actions leaves them to the default
		// handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// While sharingManager is still null the limit check is skipped and the add goes
			// ahead.
			if (null != fragment.sharingManager
					&& !fragment.sharingManager.canShareMore()) {
				User user = IAnnotateUtils.getCurrentUser(fragment
						.getContext());

				// Pro users get a contact-us alert, users in neither the free nor the basic plan
				// get an upgrade alert, and the rest get the upgrade dialog.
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
			} else {
				fragment.addCollaborator();
			}
			return true;
		}
		return false;
	}
}
