/*
 * On a touch whose action value is 1, logs the 'Email our support team' click event; returning
 * false lets the text view's own link handling still run.
 */
package com.rendavan.iannotate.fragment;

import android.view.MotionEvent;
import android.view.View;

final class SupportEmailTouchListener implements View.OnTouchListener {

	final ContactUsFragment contactFragment;
	
	SupportEmailTouchListener(ContactUsFragment fragment) {
		contactFragment = fragment;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {

		int action = event.getAction();

		if (action == 1) {
			contactFragment.getApp().trackEvent("User Account", "click", "Email our support team");
		}

		return false;

	}
}
