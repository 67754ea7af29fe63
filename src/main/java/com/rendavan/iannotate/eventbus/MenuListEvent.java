package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.MenuItem2;

import java.util.ArrayList;

/**
 * menu list event with its menu item
 */
public final class MenuListEvent
{
	public MenuItem2 folder;

	/**
	 * items and selected are raw lists, so receivers cast their elements.
	 */
	public ArrayList items, selected;
}
