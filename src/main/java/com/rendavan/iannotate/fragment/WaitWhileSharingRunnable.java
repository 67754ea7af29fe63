/*
 * Same polling wait as WaitWhileLoadingRunnable2, but on the sharing flag, which ShareCallback
 * clears on either outcome.
 */
package com.rendavan.iannotate.fragment;

final class WaitWhileSharingRunnable implements Runnable {
	final ShareCollaboratorFragment fragment;

	WaitWhileSharingRunnable(ShareCollaboratorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		while (fragment.sharing) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}
}
