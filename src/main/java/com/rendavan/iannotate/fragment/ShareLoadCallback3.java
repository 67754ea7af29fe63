/*
 * Receives the loaded SharePermissions. On success it stores them as sharingManager and their
 * entities as sharingList, the list CollaboratorAdapter2 reads. It clears loading only after both
 * are assigned. On failure it clears loading and posts a toast.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.ResponseCallback;
import com.rendavan.annotation.SharePermissions;
import com.rendavan.iannotate.util.DebugLog;

final class ShareLoadCallback3 implements ResponseCallback {
	final ShareCollaboratorFragment fragment;

	ShareLoadCallback3(ShareCollaboratorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(SharePermissions result) {
		fragment.sharingManager = result;
		fragment.sharingList = result.entities;

		fragment.loading = false;

	}

	@Override
	public void onFailure() {
		new StringBuilder("error: ").append((String) null);
		DebugLog.f();
		fragment.loading = false;
		Runnable runnable = new ShareLoadFailedRunnable2(this);
		fragment.getBaseActivity().runOnUiThread(runnable);
	}
}
