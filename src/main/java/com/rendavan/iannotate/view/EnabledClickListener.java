/*
 * Click handler that ignores clicks on disabled views; for an enabled view it marks the menu item
 * clicked and posts it through ToolPropertiesView.postToolEvent, passing the clicked view as the
 * source.
 */
package com.rendavan.iannotate.view;

import android.view.View;

import com.rendavan.iannotate.model.MenuItem2;

final class EnabledClickListener implements View.OnClickListener {
	final ToolPropertiesView owner; final MenuItem2 property;
	EnabledClickListener(ToolPropertiesView tview, MenuItem2 menu) {owner=tview;property = menu;}
	@Override public final void onClick(View view) {
		if (view.isEnabled()) {
			property.setClicked(true);
			ToolPropertiesView.postToolEvent(view, property, false);
		}
	}
}
