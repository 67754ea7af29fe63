package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.MenuItem2;

import java.util.ArrayList;

/**
 * list event with its menu item and a count
 */
public final class ListEvent
{
	public MenuItem2 folder;

	public ArrayList items;

	/**
	 * count is set on its own and is not taken from items.size().
	 */
	public int count;
}
