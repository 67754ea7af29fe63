/*
 * UI-thread step after a failed role change: shows the toast_role_update_failed message through
 * the share fragment's activity.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class RoleUpdateFailedRunnable2 implements Runnable {
	final RoleUpdateCallback2 parent;

	RoleUpdateFailedRunnable2(RoleUpdateCallback2 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		IAnnotateUtils.showToastResource(R.string.toast_role_update_failed,
				parent.fragment.getBaseActivity());
	}
}
