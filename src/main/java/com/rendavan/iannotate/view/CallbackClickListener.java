/*
 * Click listener that ends editing on the held TypeWriterAccessoryController whenever its view is
 * tapped, whichever view fired.
 */
package com.rendavan.iannotate.view;

import android.view.View;

final class CallbackClickListener implements View.OnClickListener {
	final TypeWriterAccessoryController controller;

	CallbackClickListener(TypeWriterAccessoryController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void onClick(View v) {
		// Terminate editing
		controller.finishEditing();
	}
}
