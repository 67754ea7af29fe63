/*
 * Receives the result of sharingManager.changeRole. Each branch clears pendingUpdate before
 * posting its UI work through runOnUiThread: a reload on success, a toast on failure.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.ActionCallback;

final class RoleUpdateCallback2 implements ActionCallback {
	final ShareCollaboratorFragment fragment;

	RoleUpdateCallback2(ShareCollaboratorFragment shareTab) {
		this.fragment = shareTab;
	}

	@Override
	public void onSuccess() {
		fragment.pendingUpdate = false;
		Runnable runnable = new RoleUpdateSuccessRunnable(this);
		fragment.getBaseActivity().runOnUiThread(runnable);
	}

	@Override
	public void onFailure() {
		fragment.pendingUpdate = false;
		Runnable runnable = new RoleUpdateFailedRunnable2(this);
		fragment.getBaseActivity().runOnUiThread(runnable);

	}
}
