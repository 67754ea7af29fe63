/*
 * Treats the keyboard's Done action as finishing the note: onPanelOpened hides the keyboard and
 * sends the result. It always returns false, leaving the action unconsumed.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener
{
	final NoteEditFragment fragment;

	EditorActionListener(NoteEditFragment noteEditFragment)
	{
		fragment = noteEditFragment;
	}

	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			fragment.onPanelOpened();

		}
		return false;
	}
}
