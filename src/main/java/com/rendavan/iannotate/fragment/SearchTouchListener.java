package com.rendavan.iannotate.fragment;

import android.view.MotionEvent;
import android.view.View;

final class SearchTouchListener implements View.OnTouchListener {


	final FileBrowserFragment fragment;
	SearchTouchListener(final FileBrowserFragment fileBrowserFragment) {
		this.fragment = fileBrowserFragment;
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent motionEvent) {
		// Acts on release only. A nonzero slide distance just shows the cursor; zero calls
		// expandSearch(false).
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			if (this.fragment.searchSlideDistance != 0)
				this.fragment.searchField.setCursorVisible(true);
			else
				this.fragment.expandSearch(false);
		}
		// Returns false so the field still handles the touch itself.
		return false;
	}
}
