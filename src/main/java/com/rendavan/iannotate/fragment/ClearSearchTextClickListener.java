/*
 * Click handler that empties the fragment's search field, and calls setText only when the field
 * actually holds text.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

final class ClearSearchTextClickListener implements View.OnClickListener {
	final FileBrowserFragment fragment;
	ClearSearchTextClickListener(final FileBrowserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View v) {
		if (!this.fragment.searchField.getText().toString().isEmpty())
			this.fragment.searchField.setText("");
	}
}
