/*
 * Close-icon handler for CustomProgressDialog. It dismisses the dialog first, then runs the
 * dialog's cancel callback if one is set.
 */
package com.rendavan.iannotate.view;

import android.view.View;

final class DialogCancelListener implements View.OnClickListener{

	CustomProgressDialog dialog;
	
	public DialogCancelListener(CustomProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if(dialog.callback!=null)
		    dialog.callback.onCancel();
	}

}
