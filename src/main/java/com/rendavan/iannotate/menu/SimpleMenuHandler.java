/*
 * Flat variant of the menu parser: each MenuItem element becomes a MenuItem2 in current, its child
 * end tags copy text into it, and it joins menus.items on close. Enabled and disabled image ids go
 * in through put with MenuItem2 keys, and subtools is kept as raw text rather than a nested list,
 * since no Menu elements are handled.
 */
package com.rendavan.iannotate.menu;

import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public final class SimpleMenuHandler extends BaseXmlHandler
{
	private static final String TAG = NestedMenuHandler.class.getSimpleName();

	/* local String definitions */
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

	public MenuHolder menus = null;

	public SimpleMenuHandler()
	{
		menus = new MenuHolder();
	}

	@Override
	public void endElement (String uri, String localName, String qName)
	{
		// Throws NullPointerException unless a Menus start tag has created the list.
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
		else if ( localName.equals( IMAGE_ID_ENABLED ) )
		{
			((MenuItem2)current).put(MenuItem2.KEY_IMAGE_ID_ENABLED, text );
		}
		else if ( localName.equals( IMAGE_ID_DISABLED ) )
		{
			((MenuItem2)current).put(MenuItem2.KEY_IMAGE_ID_DISABLED, text );
		}
		else if ( localName.equals( ACTION ) )
		{
			((MenuItem2)current).setAction(text);
		}
		else if ( localName.equals( SUBTOOLS ) )
		{
			((MenuItem2)current).setSubtools((Object)text );
		}
		else if ( localName.equals( PROPERTIES) )
		{
			((MenuItem2)current).setProperties(text);
		}
		else if ( localName.equals( IMAGE_ID_ACTIVE ) )
		{
			((MenuItem2)current).setImageIdActive( text );
		}

		// Kept after the branches because the base call clears the text they read.
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startElement (String uri, String localName, String qName,
							  Attributes attributes)
	{
		if (localName.equals( MENUS) )
		{
			// Only the first Menus tag creates the list; later ones keep adding to it.
			if ( menus.items == null )
			{
				menus.items = new ArrayList();
			}
		}
		else if ( localName.equals( MENU_ITEM) )
		{
			// Each MenuItem start replaces current, so an enclosing item that has not yet closed
			// is dropped.
			current = new MenuItem2();
		}

		super.startElement(uri, localName, qName, attributes);

	}
}
