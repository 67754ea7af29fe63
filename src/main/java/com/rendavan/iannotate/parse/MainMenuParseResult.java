/*
 * Holds the menu items produced by a menu parser; the list stays null until a parser meets a Menus
 * element and sets it.
 */
package com.rendavan.iannotate.parse;

import com.rendavan.iannotate.model.IAMenuItem;

import java.util.ArrayList;

public class MainMenuParseResult {

	private static final String TAG = MainMenuParseResult.class.getSimpleName();

	private ArrayList<IAMenuItem> mainMenuList = null;
	
	
	public ArrayList<IAMenuItem> getMainMenuList() {
		return mainMenuList;
	}
	public void setMainMenuList(ArrayList<IAMenuItem> mainMenuList) {
		this.mainMenuList = mainMenuList;
	}
	
	
}
