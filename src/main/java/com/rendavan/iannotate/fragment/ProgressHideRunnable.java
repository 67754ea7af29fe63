/*
 * Runnable that calls IAnnotateUtils.syncUserData with the fragment's activity and false. The
 * fragment must still be attached when it runs, or getActivity() returns null.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class ProgressHideRunnable implements Runnable {

	final FileBrowserFragment fragment;
	ProgressHideRunnable(
			final FileBrowserFragment fileBrowserFragment) {
		this.fragment = fileBrowserFragment;
	}

	@Override
	public final void run() {
		IAnnotateUtils.syncUserData(fragment.getActivity(),
				false);
	}
}
