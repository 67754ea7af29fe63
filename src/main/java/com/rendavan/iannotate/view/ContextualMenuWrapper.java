/*
 * Looks up menu items in the singleton Model by ID. Property submenus come from the contextual
 * menu list. Subtools and the parent menu come from the main menu list, matched on a parent ID.
 */
package com.rendavan.iannotate.view;

import com.rendavan.iannotate.model.IAMenuItem;
import com.rendavan.iannotate.model.Model;
import com.rendavan.iannotate.util.AppLog;

import java.util.ArrayList;

public class ContextualMenuWrapper {

	private static final String TAG = ContextualMenuWrapper.class
			.getSimpleName();

	/**
	 * Splits the comma-separated properties into integer IDs and collects each contextual item
	 * whose ID matches, in property order; "3,7" yields items 3 then 7, and a repeated ID adds the
	 * item twice.
	 */
	public ArrayList<IAMenuItem> getPropertyMenus(IAMenuItem menu) {
		ArrayList<IAMenuItem> subMenus = new ArrayList<IAMenuItem>();
		String properties = menu.getProperties();
		AppLog.d(TAG, "Properties=" + properties);
		if (!properties.isEmpty()) {
			String[] propertyMenus = properties.split(",");
			for (int i = 0; i < propertyMenus.length; i++) {
				// A non-numeric entry, including one padded with spaces, makes parseInt throw
				// NumberFormatException.
				int menuId = Integer.parseInt(propertyMenus[i]);
				ArrayList<IAMenuItem> contexualMenuList = Model.getInstance()
						.getContextualMenuList();
				for (int j = 0; j < contexualMenuList.size(); j++) {
					IAMenuItem menuItem = contexualMenuList.get(j);
					menuItem.setParentId(menu.getID() + "");
					AppLog.d(TAG, "parent menu id=" + menuItem.getParentId());
					if (menuItem.getID() == menuId) {
						subMenus.add(menuItem);
					}
				}
			}
		}
		return subMenus;
	}

	public ArrayList<IAMenuItem> getSubtoolMenus(IAMenuItem menu) {
		int parentId = menu.getParentId();
		// Stays null when no main menu has the parent ID, so callers get null rather than an empty
		// list.
		ArrayList<IAMenuItem> subtools = null;
		ArrayList<IAMenuItem> mainMenuList = Model.getInstance().getMenuList();
		for (int i = 0; i < mainMenuList.size(); i++) {
			IAMenuItem item = mainMenuList.get(i);
			if (item.getID() == parentId) {
				subtools = item.getSubtools();
				break;
			}
		}
		return subtools;
	}

	/**
	 * Returns the first main menu whose ID equals parentId, or null if none matches.
	 */
	public IAMenuItem getParentMenu(int parentId) {

		IAMenuItem parentMenu = null;
		ArrayList<IAMenuItem> mainMenuList = Model.getInstance().getMenuList();
		for (int i = 0; i < mainMenuList.size(); i++) {
			IAMenuItem item = mainMenuList.get(i);
			if (item.getID() == parentId) {
				parentMenu = item;
				break;
			}
		}
		return parentMenu;
	}

}
