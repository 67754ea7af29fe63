/*
 * UI-thread step after sharings fail to load: shows a short toast_share_loading_failed message
 * through the application context rather than the activity.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class ShareLoadFailedRunnable2 implements Runnable {
	final ShareLoadCallback3 parent;

	ShareLoadFailedRunnable2(ShareLoadCallback3 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		IAnnotateUtils.showShortToastResource(
				R.string.toast_share_loading_failed, parent.fragment
						.getBaseActivity().getApplicationContext());
	}
}
