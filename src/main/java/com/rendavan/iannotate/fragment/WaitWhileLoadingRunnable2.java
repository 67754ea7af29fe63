/*
 * Blocks its thread until the share fragment's loading flag is false, checking every 100 ms; an
 * interrupt does not end the wait.
 */
package com.rendavan.iannotate.fragment;

final class WaitWhileLoadingRunnable2 implements Runnable {
	final ShareCollaboratorFragment fragment;

	WaitWhileLoadingRunnable2(ShareCollaboratorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		while (fragment.loading) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}
}
