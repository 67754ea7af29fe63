package com.rendavan.iannotate.fragment;

import android.view.View;

final class ShareFocusListener implements View.OnFocusChangeListener {
	final ShareCollaboratorFragment fragment;

	ShareFocusListener(ShareCollaboratorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts only when focus is gained while contacts permission is not yet granted.
		if (hasFocus && !fragment.permissionGranted) {
			fragment.checkContactsReadPermission();
			fragment.handleInputFocus();
		}
	}

}
