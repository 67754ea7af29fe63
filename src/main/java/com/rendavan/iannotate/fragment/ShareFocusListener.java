package com.rendavan.iannotate.fragment;

import android.view.View;

final class ShareFocusListener implements View.OnFocusChangeListener {
	final ShareCollaboratorFragment fragment;

	ShareFocusListener(ShareCollaboratorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts only on the first focus gain: asks for contacts permission once.
		if (hasFocus && !fragment.inputTouched) {
			fragment.requestContactsPermission();
			fragment.inputTouched = true;
		}
	}

}
