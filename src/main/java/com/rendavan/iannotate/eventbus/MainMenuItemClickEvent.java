package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.MenuItem2;

import java.util.ArrayList;

/**
 * A main-menu item was clicked: the item with its property and sub-tool menus.
 */
public final class MainMenuItemClickEvent
{
	public MenuItem2 item;

	public ArrayList properties, subtools;
}
