/*
 * Keeps the sign-in button's enabled state in step with the email and password fields, running the
 * fragment's lenient check after every edit.
 */
package com.rendavan.iannotate.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class SignInTextWatcher implements TextWatcher {

	final SignInFragment fragment;

	SignInTextWatcher(SignInFragment signInFragment) {
		this.fragment = signInFragment;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {

		// The lenient check needs both fields to be non-blank but does not test the email pattern
		// yet.
		if (fragment.registerCallbacks(false)) {

			fragment.signInButton.setEnabled(true);

		} else {

			fragment.signInButton.setEnabled(false);

		}
	}
}
