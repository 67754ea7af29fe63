/*
 * Filters the file browser's sessions on every text change, passing the whole current text to the
 * fragment; the before and after callbacks do nothing.
 */
package com.rendavan.iannotate;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {

	final FileBrowserActivity activity;

	SearchTextWatcher(final FileBrowserActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(final Editable editable) {
	}

	@Override
	public final void beforeTextChanged(final CharSequence text, final int start,
			final int count, final int after) {
	}

	@Override
	public final void onTextChanged(final CharSequence text, final int start,
			final int before, final int count) {
		// Typing before the fragment exists is ignored.
		if (activity.fileBrowserFragment != null) {
			activity.fileBrowserFragment.filterSessions(text.toString());
		}
	}

}
