package com.rendavan.iannotate.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.ListEvent;
import com.rendavan.iannotate.model.MenuItem2;

import java.util.ArrayList;

public class MenuListView extends SubToolsLayout {
  static final String LOG_TAG = MenuListView.class.getSimpleName();
  ArrayList<MenuItem2> menuItems;
  boolean highlightMenuView = true; // default set to true
  private int selectedMenuId;

  /**
   * Rebuilds one row per menu item, with rows as children 0..n-1 in list order; the click
   * listeners rely on that order to find their row by index.
   */
  final void rebuildMenu() {

    removeAllViews();
    setClickable(true);

    // Post an event without items
    final ListEvent clearTitleEvent = new ListEvent();
    clearTitleEvent.items = null;
    // Posted on every rebuild, including the rebuild at the start of each top-level click.
    BusProvider.getBus().post(clearTitleEvent);

    for (int itemIndex = 0; itemIndex < menuItems.size(); itemIndex++) {
      final MenuItem2 menuItem = menuItems.get(itemIndex);
      LinearLayout layout = new LinearLayout(getContext());
      MenuItemView itemView = new MenuItemView(getContext(), menuItem);

      // Item 102 gets no click listener
      if (menuItem.getInt(MenuItem2.KEY_ID) == 102) {
        // no listener
      } else {
        // The row index given here is used later as a child index, which holds only while no other
        // views are inserted before this row.
        itemView.setOnClickListener(new MenuItemClickListener(this, menuItem, layout, itemIndex));
      }

      layout.addView(itemView);

      addView(layout, itemIndex);

      int[] screenPos = new int[2];
      layout.getLocationOnScreen(screenPos);
    }
  }

  public int getSelectedMenuId() {
    return selectedMenuId;
  }

  /**
   * Constructor. to create a menu list view.<br>
   */
  public MenuListView(Context context) {
    super(context);
    setOrientation(LinearLayout.VERTICAL);
  }

  /**
   * To check highlight parent menu or not
   * @param highlight
   *            true for highlighting parent menu otherwise false
   */
  public void setHeighLightMenuView(boolean highlight) {
    highlightMenuView = highlight;
  }

  /**
   * Set the menu items and update the view.
   * @param menus
   *            - list of menu items
   */
  public void setMenuList(ArrayList<MenuItem2> menus) {
    // The list is kept by reference; SubMenuItemClickListener later swaps menuItems without
    // rebuilding, so changes show on the next rebuild.
    menuItems = menus;
    rebuildMenu();
  }

  /**
   * Set the id of the selected menu
   * @param menuId
   *            id of the selected menu
   */
  public void setSelectedMenuId(int menuId) {
    selectedMenuId = menuId;
  }
}
