package com.rendavan.iannotate;

import android.view.View;

final class AccountClickListener implements View.OnClickListener {
	final MyAccountActivity activity;

	AccountClickListener(MyAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.getSupportFragmentManager().popBackStack();
		// The action bar is refreshed only after popBackStack() has returned.
		activity.updateActionBar();
	}
}
