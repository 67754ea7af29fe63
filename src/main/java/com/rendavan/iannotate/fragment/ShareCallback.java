/*
 * Receives the result of a share request. Both outcomes clear sharing, the flag
 * WaitWhileSharingRunnable polls, then post their UI work through runOnUiThread:
 * ShareSuccessRunnable on success, ShareFailedRunnable on failure.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.ActionCallback;
import com.rendavan.iannotate.util.DebugLog;

final class ShareCallback implements ActionCallback {
	final ShareCollaboratorFragment fragment;

	ShareCallback(ShareCollaboratorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess() {
		DebugLog.e();
		fragment.sharing = false;
		Runnable runnable = new ShareSuccessRunnable(this);
		fragment.getBaseActivity().runOnUiThread(runnable);
	}

	@Override
	public void onFailure() {
		new StringBuilder("error: ").append((String) null);
		DebugLog.e();
		fragment.sharing = false;
		Runnable runnable = new ShareFailedRunnable(this);
		fragment.getBaseActivity().runOnUiThread(runnable);

	}
}
