/*
 * Key listener that runs when back is released, or when key code 10001 arrives in any action: it
 * collapses the fragment's search and hides the search field's cursor.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.view.View;

import com.rendavan.iannotate.util.DebugLog;

final class BackKeyListener implements android.view.View.OnKeyListener {

	final FileBrowserFragment fragment;
	BackKeyListener(final FileBrowserFragment fileBrowserFragment) {
		this.fragment = fileBrowserFragment;
	}

	@Override
	public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		new StringBuilder("KeCode [").append(keyCode).append("]");
		DebugLog.debug();
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
				|| keyCode == 10001)
		//// back key pressed
		{
			this.fragment.collapseSearch();
			this.fragment.searchField.setCursorVisible(false);
		}
		// Returning false leaves the event unconsumed, so other handlers and the default back
		// handling still receive it.
		return false;
	}
}
