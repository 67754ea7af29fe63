/*
 * Describes a menu entry as a ContentDictionary, storing each property under a string key through
 * put and reading subtools and the clicked flag back through get. The setters accept whatever
 * value they are given, while the two getters cast what they find.
 */
package com.rendavan.iannotate.model;

import com.rendavan.iannotate.database.ContentDictionary;

import java.util.ArrayList;

public final class MenuItem2 extends ContentDictionary
{
	private static String
		TYPE_MENU_ITEM = "MenuItem";
	
	/**
	 * The key names are static but not final, so reassigning one changes the key that every
	 * instance writes and reads.
	 */
	public static String
		KEY_ID = "id",
		KEY_NAME = "name",
		KEY_IMAGE_ID = "imageid",
		KEY_IMAGE_ID_ACTIVE = "imageidactive",
		KEY_IMAGE_ID_ENABLED = "imageidenabled",
		KEY_IMAGE_ID_DISABLED = "imageiddisabled";
	
	private static String
		KEY_ACTION = "action",
		KEY_SUBTOOLS = "subtools";
	
	public static String
		KEY_PROPERTIES = "properties";

	private static String
		TYPE_MENU = "Menu";
	
	public static String
		KEY_MENU_PARENT = "menu_parent";
	
	private static String
		KEY_IS_CLICKED = "is_clicked";
	
	private static String[] KEYS =
	{
		TYPE_MENU_ITEM,
		TYPE_MENU_ITEM,
		KEY_NAME,
		KEY_IMAGE_ID,
		KEY_IMAGE_ID_ACTIVE,
		KEY_ACTION,
		KEY_SUBTOOLS,
		KEY_PROPERTIES,
		TYPE_MENU
	};
	
	public final void setId(String id)
	{
		this.put(KEY_ID, id);
	}
		
	public final void setName(String name)
	{
		this.put(KEY_NAME, name);
	}
	
	public final void setImageId(String imageId)
	{
		this.put(KEY_IMAGE_ID, imageId);
	}
	
	public final void setAction(String action)
	{
		this.put(KEY_ACTION, action);
	}
	
	public final void setProperties(String properties)
	{
		this.put(KEY_PROPERTIES, properties);
	}
	
	public final void setSubtools(Object subtools)
	{
		this.put(KEY_SUBTOOLS, subtools);
	}
	
	public final void setMenuParent(String parent)
	{
		this.put(KEY_MENU_PARENT, parent);
	}
		
	public final void setImageIdActive(String imageIdActive)
	{
		this.put(KEY_IMAGE_ID_ACTIVE, imageIdActive);
	}
	
	public final void setClicked(boolean checked)
	{
		this.put(KEY_IS_CLICKED, Boolean.valueOf(checked));
	}
	
	public final ArrayList getSubtools()
	{
		// Casts whatever setSubtools stored, so a value that is not a list throws
		// ClassCastException here, and an absent one gives null.
		return (ArrayList)this.get(KEY_SUBTOOLS);
	}
	
	public final boolean isClicked()
	{
		Object flag = this.get(KEY_IS_CLICKED);
		// The flag may be stored either as a Boolean or as its string form
		Boolean state = (flag != null) ? (flag instanceof Boolean ? (Boolean)flag : Boolean.parseBoolean((String)flag)) : null;
		// An absent flag counts as not clicked.
		return (state == null) ? false : state.booleanValue();
	}
}
