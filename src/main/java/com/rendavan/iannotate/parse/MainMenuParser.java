/*
 * SAX handler that builds a list of top-level menu items, each with an optional nested list of
 * subtool items. A Menus element creates the shared result list, MenuItem opens a top-level item,
 * subtools opens a fresh subtool list, and each Menu inside it opens a subtool item. Closing tags
 * copy the text collected in currVal onto whichever item is open. Plain names such as id, name and
 * action go to the top-level item, and menu_-prefixed names go to the current subtool item.
 */
package com.rendavan.iannotate.parse;

import com.rendavan.iannotate.model.IAMenuItem;
import com.rendavan.iannotate.util.AppLog;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class MainMenuParser extends MenuParser {

	private static final String TAG = MainMenuParser.class.getSimpleName();
	private static String MENUS = "Menus";
	private static String MENU_ITEM = "MenuItem";
	
	private static String ID = "id";
	private static String NAME = "name";
	private static String IMAGE_ID = "imageid";
	private static String ACTION = "action";
	private static String SUBTOOLS = "subtools";
	private static String PROPERTIES = "properties";
	
	/**
	 * Subtool fields use a menu_ prefix so their closing tags are not taken for the top-level
	 * item's id, name or action.
	 */
	private static String MENU = "Menu";
	private static String SUBTOOL_ID = "menu_id";
	private static String SUBTOOL_NAME = "menu_name";
	private static String SUBTOOL_IMAGE_ID = "menu_imageid";
	private static String SUBTOOL_IMAGE_ID_ACTIVE = "menu_imageidactive";
	private static String SUBTOOL_ACTION = "menu_action";
	private static String SUBTOOL_PROPERTIES = "menu_properties";
	private static String SUBTOOL_PARENT = "menu_parent";
	
	/**
	 * subtools is replaced at each subtools start; subtoolItem is replaced at each Menu start and
	 * set to null once it is added to the list.
	 */
	private ArrayList<IAMenuItem> subtools;
	private IAMenuItem subtoolItem;
	private MainMenuParseResult mainMenuParseResult = null;	
	
	public MainMenuParser() {
		mainMenuParseResult = new MainMenuParseResult();
	}
     
	@Override
	public void startElement(String uri, String localName, String qname, Attributes attr) {				
		if (localName.equals(MENUS)) {
			if(mainMenuParseResult.getMainMenuList() == null )
				mainMenuParseResult.setMainMenuList(new ArrayList<IAMenuItem>());
		}
		else if (localName.equals(MENU_ITEM)) {
			currentObj = new IAMenuItem();
		} else if (localName.equals(SUBTOOLS)) {
			subtools = new ArrayList<IAMenuItem>();
		} else if (localName.equals(MENU)) {
			subtoolItem = new IAMenuItem();
		}
			
		super.startElement(uri, localName, qname, attr);
	}
	
	@Override
	public void endElement(String uri, String localName, String qname) {
			
		if (localName.equals(MENU_ITEM)) {
			mainMenuParseResult.getMainMenuList().add((IAMenuItem)currentObj);
			currentObj = null;
		} else if (localName.equals(ID)) {
			AppLog.d(TAG, "menu id=" + currVal);
			((IAMenuItem)currentObj).setID(currVal);
		} else if (localName.equals(NAME)) {
			((IAMenuItem)currentObj).setName(currVal);
		} else if (localName.equals(IMAGE_ID)) {
			((IAMenuItem)currentObj).setImageId(currVal);
		} else if (localName.equals(ACTION)) {
			((IAMenuItem)currentObj).setAction(currVal);
		} else if (localName.equals(MENU)) {
			// A subtool joins the list when its Menu closes, holding every menu_ field seen inside
			// it; the whole list is attached to the top-level item later, when subtools closes.
			subtools.add(subtoolItem);
			subtoolItem = null;
		} else if (localName.equals(SUBTOOLS)) {
			((IAMenuItem)currentObj).setSubtools(subtools);
		} else if (localName.equals(PROPERTIES)) {
			((IAMenuItem)currentObj).setProperties(currVal);
		} else if (localName.equals(SUBTOOL_ID)) {
			subtoolItem.setID(currVal);
		} else if (localName.equals(SUBTOOL_NAME)) {
			subtoolItem.setName(currVal);
		} else if (localName.equals(SUBTOOL_IMAGE_ID)) {
			subtoolItem.setImageId(currVal);
		} else if (localName.equals(SUBTOOL_ACTION)) {
			subtoolItem.setAction(currVal);
		} else if (localName.equals(SUBTOOL_PROPERTIES)) {
			subtoolItem.setProperties(currVal);
		} else if (localName.equals(SUBTOOL_PARENT)) {
			AppLog.d(TAG, "subtool item=" + currVal);
			subtoolItem.setParentId(currVal);
		} else if (localName.equals(SUBTOOL_IMAGE_ID_ACTIVE)) {
			subtoolItem.setImageIdActive(currVal);
		}
		// Called last because the base endElement clears currVal.
		super.endElement(uri, localName, qname);
	}
	
	@Override
	public MainMenuParseResult getParseResult() {
		return mainMenuParseResult;
	}
}
