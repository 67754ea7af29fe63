/*
 * Text watcher that shows the fragment's clear-text icon whenever the field holds text and hides
 * it when the field is empty. Only afterTextChanged does any work.
 */
package com.rendavan.iannotate.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher2 implements TextWatcher {

	final FileBrowserFragment fragment;
	SearchTextWatcher2(final FileBrowserFragment fileBrowserFragment) {
		this.fragment = fileBrowserFragment;
	}

	@Override
	public final void afterTextChanged(final Editable s) {
		if (s != null) {
			// INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when
			// typing starts or stops.
			if (TextUtils.isEmpty(s.toString()))
				this.fragment.clearTextIcon
						.setVisibility(View.INVISIBLE);
			else
				this.fragment.clearTextIcon
						.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This callback and onTextChanged are required by TextWatcher but need no work here.
	 */
	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count,
			final int after) {
	}

	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before,
			final int count) {
	}

}
