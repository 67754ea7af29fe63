/*
 * SAX handler that turns a Menus document of MenuItem elements into a flat list of menu items,
 * keeping subtools as raw text. The base parser gathers each element's text into currVal. This
 * class copies that text onto the current item when the element closes, and appends the item to
 * the result list when its MenuItem closes.
 */
package com.rendavan.iannotate.parse;

import com.rendavan.iannotate.model.IAMenuItem;
import com.rendavan.iannotate.util.AppLog;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ContextualMenuParser extends MenuParser {

	private static final String TAG = MainMenuParser.class.getSimpleName();
	private static String MENUS = "Menus";
	private static String MENU_ITEM = "MenuItem";
	
	private static String ID = "id";
	private static String NAME = "name";
	private static String IMAGE_ID = "imageid";
	private static String IMAGE_ID_ENABLED = "imageidenabled";
	private static String IMAGE_ID_DISABLED = "imageiddisabled";
	private static String IMAGE_ID_ACTIVE = "imageidactive";
	private static String ACTION = "action";
	private static String SUBTOOLS = "subtools";
	private static String PROPERTIES = "properties";
	
	private MainMenuParseResult mainMenuParseResult = null;	
	
	public ContextualMenuParser() {
		mainMenuParseResult = new MainMenuParseResult();
	}
     
	@Override
	public void startElement(String uri, String localName, String qname, Attributes attr) {				
		// The list is created only at the first Menus element, so items from any later Menus
		// element go into the same list.
		if (localName.equals(MENUS)) {
			if(mainMenuParseResult.getMainMenuList() == null )
				mainMenuParseResult.setMainMenuList(new ArrayList<IAMenuItem>());
		}
		else if (localName.equals(MENU_ITEM)) {
			// Field elements inside this item are applied to it in endElement; each MenuItem start
			// replaces the previous object.
			currentObj = new IAMenuItem();
		}
		super.startElement(uri, localName, qname, attr);
	}
	
	@Override
	public void endElement(String uri, String localName, String qname) {
			
		// Runs before super.endElement, which resets currVal to null, so each setter sees the text
		// just collected for its element.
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
		} else if (localName.equals(IMAGE_ID_ENABLED)) {
			((IAMenuItem)currentObj).setImageIdEnabled(currVal);
		} else if (localName.equals(IMAGE_ID_DISABLED)) {
			((IAMenuItem)currentObj).setImageIdDisabled(currVal);
		} else if (localName.equals(ACTION)) {
			((IAMenuItem)currentObj).setAction(currVal);
		} else if (localName.equals(SUBTOOLS)) {
			((IAMenuItem)currentObj).setSubtools(currVal);
		} else if (localName.equals(PROPERTIES)) {
			((IAMenuItem)currentObj).setProperties(currVal);
		} else if (localName.equals(IMAGE_ID_ACTIVE)) {
			((IAMenuItem)currentObj).setImageIdActive(currVal);
		}
		super.endElement(uri, localName, qname);
	}
	
	@Override
	public MainMenuParseResult getParseResult() {
		return mainMenuParseResult;
	}
}
