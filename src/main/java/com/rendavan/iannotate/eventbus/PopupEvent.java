package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.MenuItem2;

import android.view.View;

/**
 * popup event for a menu item and its view
 */
public final class PopupEvent
{
	public MenuItem2 folder;

	public View view;

	public boolean selected;
}
