/*
 * Keeps the share fragment's action buttons in step with the collaborator input: shown while it
 * holds any text, hidden when it is empty, including after ShareSuccessRunnable clears it.
 */
package com.rendavan.iannotate.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class ShareTextWatcher implements TextWatcher {
	final ShareCollaboratorFragment fragment;

	ShareTextWatcher(ShareCollaboratorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			fragment.setActionButtonsVisible(true);
		} else {
			fragment.setActionButtonsVisible(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
