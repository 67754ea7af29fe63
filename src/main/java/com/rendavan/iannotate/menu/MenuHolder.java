/*
 * Shared result holder; items stays null until a handler meets a Menus tag.
 */
package com.rendavan.iannotate.menu;

import java.util.ArrayList;

public class MenuHolder
{
	@SuppressWarnings("unused")
    private static final String tag = MenuHolder.class.getSimpleName();

	public ArrayList items = null;

	public MenuHolder()
	{}


}
