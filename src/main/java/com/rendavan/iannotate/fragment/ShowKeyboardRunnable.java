/*
 * Shows the soft keyboard for NoteEditFragment's activity. HideKeyboardRunnable posts it 500 ms
 * after hiding, and NoteEditFragment.onDestroy removes it if it is still pending.
 */
package com.rendavan.iannotate.fragment;

import android.support.v4.app.FragmentActivity;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class ShowKeyboardRunnable implements Runnable
{
	final NoteEditFragment fragment;

	ShowKeyboardRunnable(NoteEditFragment noteEditFragment)
	{
		fragment = noteEditFragment;
	}

	public final void run()
	{
		FragmentActivity activity = fragment.getActivity();
		fragment.contentEditText.getWindowToken();
		IAnnotateUtils.showKeyboard(activity);
	}
}
