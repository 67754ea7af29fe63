/*
 * Click listener that makes any view click take the owning PdfFragment out of full-screen mode.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener
{
	final PdfFragment owner;

	ButtonClickListener(PdfFragment pdfFragment)
	{
		owner = pdfFragment;
	}

	public final void onClick(View v)
	{
		owner.leaveFullScreen();
	}
}
