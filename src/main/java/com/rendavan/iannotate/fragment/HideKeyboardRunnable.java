/*
 * Hides the keyboard for the note editor, then schedules ShowKeyboardRunnable 500 ms later on the
 * fragment's shared handler, so the two run as one hide-then-show cycle.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class HideKeyboardRunnable implements Runnable
{
	final NoteEditFragment fragment;

	HideKeyboardRunnable(NoteEditFragment noteEditFragment)
	{
		fragment = noteEditFragment;
	}

	public final void run()
	{
		IAnnotateUtils.hideKeyboard(fragment.getActivity(), fragment.contentEditText.getWindowToken());
		fragment.handler.postDelayed(fragment.showKeyboardRunnable, 500);
	}
}
