/*
 * Contract for a view that is handed its list of menu items.
 */
package com.rendavan.iannotate.view;

import com.rendavan.iannotate.model.IAMenuItem;

import java.util.ArrayList;

public interface MenuView {

	public void setMenuList(ArrayList<IAMenuItem> menuList);

}
