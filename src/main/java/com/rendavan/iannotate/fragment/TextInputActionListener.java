/*
 * Handles the keyboard Done action in PdfFragment's password dialog. It checks the typed password
 * with the given callback, dismisses the dialog and returns true to consume the action. Any other
 * action returns false and is left to default handling.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class TextInputActionListener implements TextView.OnEditorActionListener
{
	final PdfFragment owner;

	final Runnable callback;

	final android.support.v7.app.AlertDialog dialog;

	TextInputActionListener(PdfFragment pdfFragment, Runnable runnable, android.support.v7.app.AlertDialog inputDialog)
	{
		owner = pdfFragment;
		callback = runnable;
		dialog = inputDialog;
	}

	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean result = false;
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			PdfFragment.checkPassword(owner, owner.passwordField.getText().toString(), callback);
			dialog.dismiss();
			result = true;

		}
		return result;
	}
}
