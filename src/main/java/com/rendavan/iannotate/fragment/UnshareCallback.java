/*
 * Receives the result of an unshare request and hands both outcomes to the UI thread via
 * runOnUiThread. The removing flag is cleared there by UnshareSuccessRunnable or
 * UnshareFailedRunnable, not here.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.ActionCallback;

final class UnshareCallback implements ActionCallback {
	final ShareCollaboratorFragment fragment;

	UnshareCallback(ShareCollaboratorFragment shareTab) {
		this.fragment = shareTab;
	}

	@Override
	public void onSuccess() {
		Runnable runnable = new UnshareSuccessRunnable(this);
		fragment.getBaseActivity().runOnUiThread(runnable);
	}

	@Override
	public void onFailure() {
		Runnable runnable = new UnshareFailedRunnable(this);
		fragment.getBaseActivity().runOnUiThread(runnable);

	}

}
