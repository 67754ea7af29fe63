/*
 * Closes the search UI. It clears the query, hides the search holder, shows the sort menu in its
 * place, hides the close icon and dismisses the keyboard.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class SearchCloseClickListener implements View.OnClickListener {

	final FileBrowserFragment fragment;
	SearchCloseClickListener(final FileBrowserFragment fileBrowserFragment) {
		this.fragment = fileBrowserFragment;
	}

	@Override
	public final void onClick(final View v) {
		// Clearing the text first lets text watchers on the field react to the empty query, for
		// example by hiding the clear icon.
		this.fragment.searchField.setText("");
		this.fragment.searchHolder.setVisibility(View.GONE);
		this.fragment.sortMenuParent.setVisibility(View.VISIBLE);
		this.fragment.closeIcon.setVisibility(View.INVISIBLE);
		IAnnotateUtils.hideKeyboard(
				this.fragment.getActivity(),
				this.fragment.searchField.getWindowToken());

	}
}
