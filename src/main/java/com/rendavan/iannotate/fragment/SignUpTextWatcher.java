/*
 * After every edit to a sign-up field, enables CreateAccountFragment's create button only while
 * registerCallbacks(false) finds name, email and password non-empty after trimming; the email
 * pattern and 8-character checks wait for submit.
 */
package com.rendavan.iannotate.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class SignUpTextWatcher implements TextWatcher {

	final CreateAccountFragment accountFragment;
	
	SignUpTextWatcher(CreateAccountFragment fragment) {
		accountFragment = fragment;
	}

	@Override
	public final void afterTextChanged(Editable editable) {

		if (accountFragment.registerCallbacks(false)) {
			accountFragment.createButton.setEnabled(true);
		} else {
			accountFragment.createButton.setEnabled(false);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}
}
