/*
 * Handles a tap on an entry of the option view's dialog: it closes the dialog, shows the chosen
 * option's text and, if a change listener is set, reports that option to it.
 */
package com.rendavan.iannotate.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener on click action of picker view children
 */
final class OptionItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Instance of option view
	 */
	IAOptionView optionView;

	OptionItemClickListener(IAOptionView optionView) {
		this.optionView = optionView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {
		optionView.dialog.dismiss();
		optionView.setText(optionView.options[pos]);

		if (optionView.changeListener != null) {
			optionView.changeListener.onValueChanged(optionView.options[pos]);
		}

	}
}
