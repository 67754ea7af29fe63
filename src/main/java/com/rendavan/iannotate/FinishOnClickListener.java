/*
 * Click listener that simply finishes the AddNewFileActivity it was created with, for any view it
 * is attached to.
 */
package com.rendavan.iannotate;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {
	
	final AddNewFileActivity activity;

	FinishOnClickListener(final AddNewFileActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.finish();
	}

}
