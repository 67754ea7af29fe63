/*
 * Cancel handler that notifies PdfFragment's authentication cancel listener when one is set.
 * Unlike DeleteConfirmListener, it leaves the document in place.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	final PdfFragment owner;

	DialogCancelListener(PdfFragment pdfFragment)
	{
		owner = pdfFragment;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (owner.authenticationCancelListener != null)
		{
			owner.authenticationCancelListener.onUpdate();
		}
	}
}
