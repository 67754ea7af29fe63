/*
 * UI-thread step after an unshare succeeds: clears removing, reloads the sharings, refreshes the
 * list adapter, then shows the toast_unshare short toast.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class UnshareSuccessRunnable implements Runnable {
	final UnshareCallback parent;

	UnshareSuccessRunnable(UnshareCallback parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.fragment.removing = false;

		parent.fragment.loadSharings();
		parent.fragment.adapter.notifyDataSetChanged();
		IAnnotateUtils.showShortToastResource(R.string.toast_unshare,
				parent.fragment.getBaseActivity());
	}
}
