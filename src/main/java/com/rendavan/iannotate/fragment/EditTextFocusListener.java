/*
 * Ties the soft keyboard to the note editor's focus. Gaining focus shows the keyboard for the
 * fragment's activity, and losing it hides the keyboard using the editor's window token.
 * NoteEditFragment installs it only in add mode.
 */
package com.rendavan.iannotate.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class EditTextFocusListener implements View.OnFocusChangeListener
{
	final NoteEditFragment fragment;

	EditTextFocusListener(NoteEditFragment noteEditFragment)
	{
		fragment = noteEditFragment;
	}

	public final void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus)
		{
			FragmentActivity activity = fragment.getActivity();
			fragment.contentEditText.getWindowToken();
			IAnnotateUtils.showKeyboard(activity);
		}
		else
		{
			IAnnotateUtils.hideKeyboard(fragment.getActivity(), fragment.contentEditText.getWindowToken());
		}
	}
}
