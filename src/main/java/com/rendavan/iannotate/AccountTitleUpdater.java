/*
 * Sets the activity's action bar title to its actionBarTitle field, styled by
 * IAnnotateUtils.applyActionBarTitleFont, when run as a Runnable.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class AccountTitleUpdater implements Runnable {
	final MyAccountActivity activity;

	AccountTitleUpdater(MyAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.getActionBar().setTitle(IAnnotateUtils.applyActionBarTitleFont(activity, activity.actionBarTitle));
	}
}
