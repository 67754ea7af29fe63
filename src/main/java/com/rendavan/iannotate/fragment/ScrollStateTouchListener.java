/*
 * Touch listener that consumes move events only while the fragment has sortPending set. This
 * blocks drags on the view it is attached to until sorting finishes, and every other event passes
 * through.
 */
package com.rendavan.iannotate.fragment;

import android.view.MotionEvent;
import android.view.View;

final class ScrollStateTouchListener implements View.OnTouchListener {

	final FileBrowserFragment fragment;
	ScrollStateTouchListener(
			final FileBrowserFragment fileBrowserFragment) {
		this.fragment = fileBrowserFragment;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		return this.fragment.sortPending && event.getAction() == MotionEvent.ACTION_MOVE;
	}
}
