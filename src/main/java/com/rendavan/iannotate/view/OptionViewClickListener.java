package com.rendavan.iannotate.view;

import android.view.View;

/**
 * Shows the dialog with the list of options on click
 */
final class OptionViewClickListener implements View.OnClickListener {
	/**
	 * option view
	 */
	IAOptionView optionView;

	// Constructor
	OptionViewClickListener(IAOptionView optionView) {
		this.optionView = optionView;
	}

	/**
	 * Creates the options dialog on the first click and reuses it afterwards. Does nothing while
	 * options is null.
	 */
	@Override
	public final void onClick(View arg0) {
		// if option is not null than show dialog
		if (optionView.options != null) {
			// do not display dialog if already created
			if (optionView.dialog == null) {
				// create dialog
				IAOptionView.showOptionsDialog(optionView);
			}
			// show dialog
			optionView.dialog.show();
		}
	}
}
