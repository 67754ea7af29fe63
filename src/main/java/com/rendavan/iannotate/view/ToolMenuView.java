/*
 * A row of menu items in which each item gets an equal share of the width and its own click
 * listener bound to that item.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.rendavan.iannotate.model.MenuItem2;

import java.util.ArrayList;

public class ToolMenuView extends SubToolsLayout
{
	private static final String TAG15 = ToolMenuView.class.getSimpleName();

	public ToolMenuView(Context context)
	{
		super(context);
	}
	private ArrayList menuItems;
	
	
	
	public void setMenuList(ArrayList items)
	{
		// Calling this again appends to the existing children rather than replacing them.
		menuItems = items;
		
		for(int i=0;i<menuItems.size();i++)
		{
			MenuItem2 item = (MenuItem2)menuItems.get(i);
			MenuItemView itemview = new MenuItemView(getContext(),item);
			itemview.setOnClickListener(new ToolMenuItemClickListener(this,
					item));
			addView(itemview);
			// Params exist only after addView. A width of 0 with weight 1 splits the row evenly,
			// so three items each get a third.
			LinearLayout.LayoutParams params =(LinearLayout.LayoutParams)itemview.getLayoutParams();
			params.weight = 1.0F;
			params.width = 0;
			setPadding(5, 5, 5, 5);
			
		}
	}
}
