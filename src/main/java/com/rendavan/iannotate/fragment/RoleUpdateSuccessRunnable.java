/*
 * UI-thread step after a role change succeeds: reloads the sharings, then refreshes the
 * collaborator list adapter.
 */
package com.rendavan.iannotate.fragment;

final class RoleUpdateSuccessRunnable implements Runnable {
	final RoleUpdateCallback2 parent;

	RoleUpdateSuccessRunnable(RoleUpdateCallback2 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.fragment.loadSharings();
		parent.fragment.adapter.notifyDataSetChanged();
	}
}
