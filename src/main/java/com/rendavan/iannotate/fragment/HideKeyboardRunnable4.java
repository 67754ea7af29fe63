/*
 * Calls IAnnotateUtils.showKeyboard with the share fragment's activity; it dereferences
 * collaboratorInput, so that field must be set before this runs.
 */
package com.rendavan.iannotate.fragment;

import android.support.v4.app.FragmentActivity;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class HideKeyboardRunnable4 implements Runnable {
	final ShareCollaboratorFragment fragment;

	HideKeyboardRunnable4(ShareCollaboratorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		FragmentActivity activity = fragment.getBaseActivity();
		fragment.collaboratorInput.getWindowToken();
		IAnnotateUtils.showKeyboard(activity);
	}
}
