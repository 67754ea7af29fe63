/*
 * Dialog button handler that clears the owning PdfFragment's document and then notifies its
 * authentication cancel listener, if one is set. It does not check which button was pressed.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final PdfFragment owner;

	DeleteConfirmListener(PdfFragment pdfFragment)
	{
		owner = pdfFragment;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		PdfFragment.clearDocument(owner);
		if (owner.authenticationCancelListener != null)
		{
			owner.authenticationCancelListener.onUpdate();
		}
	}
}
