/*
 * Lets the password keyboard's Done action start the fragment's sign-in attempt; it consumes only
 * that action and returns false for any other.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SignInEditorActionListener implements TextView.OnEditorActionListener {

	final SignInFragment fragment;

	SignInEditorActionListener(SignInFragment signInFragment) {
		this.fragment = signInFragment;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_DONE) {

			fragment.attemptSignIn();

			return true;
		}

		return false;
	}
}
