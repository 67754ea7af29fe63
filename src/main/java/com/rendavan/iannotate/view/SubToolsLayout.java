/*
 * Layout for sub menus that can publish a popup event on the shared event bus, naming the menu
 * item, the source view and whether sub tools are shown.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.PopupEvent;
import com.rendavan.iannotate.model.MenuItem2;

/**
 * Class to display sub menus
 */
public class SubToolsLayout extends LinearLayout {

	private static final String TAG = SubToolsLayout.class.getSimpleName();
	
	boolean showSubTools;
	
	public SubToolsLayout(Context context) {
		super(context);
	}

	/**
	 * Puts the item in folder and the visibility flag in selected, then posts the event on
	 * BusProvider's bus.
	 */
	protected static void postToolEvent(View view, MenuItem2 item,
			boolean subToolsLayoutVisibility) {

		PopupEvent popupEvent = new PopupEvent();
		popupEvent.folder = item;
		popupEvent.selected = subToolsLayoutVisibility;
		popupEvent.view=view;
		BusProvider.getBus().post(popupEvent);
	}

	public void setShowSubTools(boolean showSubTools) {
		this.showSubTools = showSubTools;
	}
	
}
