/*
 * UI-thread step after a failed share: shows the toast_sharing_failed message through the share
 * fragment's activity, leaving the input text as typed.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class ShareFailedRunnable implements Runnable {
	final ShareCallback parent;

	ShareFailedRunnable(ShareCallback parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		IAnnotateUtils.showToastResource(R.string.toast_sharing_failed,
				parent.fragment.getBaseActivity());
	}
}
