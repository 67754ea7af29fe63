/*
 * UI-thread step after a successful share: empties the collaborator input, then reloads the
 * sharings and refreshes the list.
 */
package com.rendavan.iannotate.fragment;

final class ShareSuccessRunnable implements Runnable {
	final ShareCallback parent;

	ShareSuccessRunnable(ShareCallback parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.fragment.collaboratorInput.setText("");

		parent.fragment.loadSharings();
		parent.fragment.adapter.notifyDataSetChanged();
	}
}
