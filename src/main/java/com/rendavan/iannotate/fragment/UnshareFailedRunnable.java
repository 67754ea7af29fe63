/*
 * UI-thread step after an unshare fails: clears removing and shows the toast_error_remove_share
 * short toast without reloading the list.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class UnshareFailedRunnable implements Runnable {
	final UnshareCallback parent;

	UnshareFailedRunnable(UnshareCallback parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.fragment.removing = false;

		IAnnotateUtils.showShortToastResource(R.string.toast_error_remove_share,
				parent.fragment.getBaseActivity());
	}
}
