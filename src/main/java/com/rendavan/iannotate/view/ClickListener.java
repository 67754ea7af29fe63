/*
 * Click handler that marks its menu item as clicked and then posts it through ToolPropertiesView's
 * static postToolEvent with no source view and a false flag.
 */
package com.rendavan.iannotate.view;

import android.view.View;

import com.rendavan.iannotate.model.MenuItem2;

final class ClickListener implements View.OnClickListener {
	final ToolPropertiesView owner; final MenuItem2 property;
	ClickListener(ToolPropertiesView tview, MenuItem2 menu) {owner=tview;property = menu;}
	@Override public final void onClick(View view) {
		property.setClicked(true);
		ToolPropertiesView.postToolEvent(null, property, false);
	}
}
