package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.MenuItem2;

import java.util.ArrayList;

/**
 * A main-menu item was clicked on a tablet: the item, its sub-menu items and the item's top
 * offset in pixels, where the sub-menu opens.
 */
public final class TabletMainMenuItemClickEvent
{
	public MenuItem2 item;

	public ArrayList items;

	public int offset;
}
