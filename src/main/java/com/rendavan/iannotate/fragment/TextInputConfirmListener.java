/*
 * Dialog button handler that checks the text in PdfFragment's password field, passing along the
 * callback given at construction. This is the same check that TextInputActionListener runs on
 * Done.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;

final class TextInputConfirmListener implements DialogInterface.OnClickListener
{
	final PdfFragment owner;

	final Runnable callback;

	TextInputConfirmListener(PdfFragment pdfFragment, Runnable runnable)
	{
		owner = pdfFragment;
		callback = runnable;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		PdfFragment.checkPassword(owner, owner.passwordField.getText().toString(), callback);
	}
}
