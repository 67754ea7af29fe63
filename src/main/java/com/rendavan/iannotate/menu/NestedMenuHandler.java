/*
 * Builds a two-level menu from SAX events: each MenuItem element becomes a MenuItem2 in current,
 * filled by its children's end tags and added to menus.items on close. Inside subtools, each Menu
 * element builds a separate MenuItem2 from menu_-prefixed children, collected in subtoolList and
 * attached to the item when subtools closes. Tags are matched by localName, so the parser must
 * report local names.
 */
package com.rendavan.iannotate.menu;

import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class NestedMenuHandler extends BaseXmlHandler
{

	private static final String TAG = NestedMenuHandler.class.getSimpleName();

	/* local String definitions */
	private static String MENUS = "Menus";

	private static String MENU_ITEM = "MenuItem";

	private static String ID = "id";

	private static String NAME = "name";

	private static String IMAGE_ID = "imageid";

	private static String IMAGE_ID_ACTIVE = "imageidactive";

	private static String ACTION = "action";

	private static String SUBTOOLS = "subtools";

	private static String PROPERTIES = "properties";

	private static String MENU = "Menu";

	private static String MENU_ID = "menu_id";

	private static String MENU_NAME = "menu_name";

	private static String MENU_IMAGE_ID = "menu_imageid";

	private static String MENU_IMAGE_ID_ACTIVE = "menu_imageidactive";

	private static String MENU_ACTION = "menu_action";

	private static String MENU_PROPERTIES = "menu_properties";

	private static String MENU_PARENT = "menu_parent";

	public MenuHolder menus = null;

	private MenuItem2 currentSubtool;

	private ArrayList subtoolList;

	public NestedMenuHandler()
	{
		menus = new MenuHolder();
	}

	@Override
	public void endElement (String uri, String localName, String qName)
	{
		// Adding fails with a NullPointerException unless a Menus start tag created the list
		// first.
		if ( localName.equals( MENU_ITEM ) )
		{
			menus.items.add( (MenuItem2)current );
			current = null;
		}
		else if ( localName.equals( ID ) )
		{
			new StringBuilder( "menu id=" ).append( text );
			DebugLog.e();
			((MenuItem2)current).setId( text );
		}
		else if ( localName.equals( NAME ) )
		{
			((MenuItem2)current).setName( text );
		}
		else if ( localName.equals( IMAGE_ID ) )
		{
			((MenuItem2)current).setImageId( text );
		}
		else if ( localName.equals( IMAGE_ID_ACTIVE ) )
		{
			((MenuItem2)current).setImageIdActive( text );
		}
		else if ( localName.equals( ACTION ) )
		{
			((MenuItem2)current).setAction(text);
		}
		else if ( localName.equals( MENU) )
		{
			// Needs an enclosing subtools tag; without one, subtoolList is null or still the list
			// already handed to an earlier item.
			subtoolList.add( currentSubtool );
			currentSubtool = null;
		}
		else if ( localName.equals( SUBTOOLS ) )
		{
			((MenuItem2)current).setSubtools(subtoolList);
		}
		else if ( localName.equals( PROPERTIES) )
		{
			((MenuItem2)current).setProperties(text);
		}
		else if ( localName.equals( MENU_ID ) )
		{
			// Subtool fields go to currentSubtool, so menu_ tags outside a Menu element hit null;
			// an empty tag passes whatever text holds, null or untrimmed leftover whitespace.
			currentSubtool.setId(text);
		}
		else if ( localName.equals( MENU_NAME ) )
		{
			currentSubtool.setName(text);
		}
		else if ( localName.equals( MENU_IMAGE_ID ) )
		{
			currentSubtool.setImageId(text);
		}
		else if ( localName.equals( MENU_ACTION ) )
		{
			currentSubtool.setAction(text);
		}
		else if ( localName.equals( MENU_PROPERTIES ) )
		{
			currentSubtool.setProperties(text);
		}
		else if ( localName.equals( MENU_PARENT ) )
		{
			new StringBuilder( "subtool item=" ).append( text );
			DebugLog.e();
			currentSubtool.setMenuParent(text);
		}
		else if ( localName.equals( MENU_IMAGE_ID_ACTIVE ) )
		{
			currentSubtool.setImageIdActive(text);
		}

		// Runs last because the base call nulls text, which every branch above reads.
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startElement (String uri, String localName, String qName,
			Attributes attributes)
	{

		if (localName.equals( MENUS) )
		{
			// Created once, so a second Menus element appends to the same list instead of
			// replacing it.
			if ( menus.items == null )
				menus.items = new ArrayList();
		}
		else if ( localName.equals( MENU_ITEM) )
		{
			current = new MenuItem2();
		}
		else if ( localName.equals( SUBTOOLS ) )
		{
			// A fresh list per subtools element, so successive items get separate subtool lists.
			subtoolList = new ArrayList();
		}
		else if ( localName.equals( MENU ) )
		{
			currentSubtool = new MenuItem2();
		}

		super.startElement(uri, localName, qName, attributes);
	}
}
