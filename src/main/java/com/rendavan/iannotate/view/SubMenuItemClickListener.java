/*
 * Handles a tap on a sibling row inside the strip built for a top-level menu item. It clears the
 * highlight on every row of the strip, highlights the tapped row, records its id as the menu's
 * selected id and posts a tool event and a ListEvent with the item's sub menus and strip offset.
 * Except for item 1000, the id is saved in preferences under the parent item's name, the same key
 * the top-level listener reads to pick the selected sibling. Finally it recomputes the menu's item
 * list from AppState, using each parent's saved sibling or its first sub tool; the rows themselves
 * change only at the next rebuild.
 */
package com.rendavan.iannotate.view;

import android.view.View;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.ListEvent;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;

/**
 * Click listener for an item of a sub menu of a {@link MenuListView}. Selects the item, posts the resulting list
 * event and rebuilds the menu item list of the menu.
 * 
 */
final class SubMenuItemClickListener implements View.OnClickListener {

    /** The sub menu layout. */
    LinearLayout subMenuLayout;

    /** The item. */
    MenuItem2 item;

    /** The parent item. */
    MenuItem2 parentItem;

    /** The position. */
    int position;

    /** The menu helper. */
    MenuItemHelper menuHelper;

    /** The sub items. */
    ArrayList<MenuItem2> subItems;

    /** The menu. */
    final MenuListView menu;

    /**
     * Constructor. to create a new SubMenuItemClickListener.<br>
     * 
     * @param menuListView
     *            the menu list view
     * @param menuLayout
     *            the menu layout
     * @param menuItem
     *            the menu item
     * @param menuParent
     *            the menu parent
     * @param helper
     *            the helper
     * @param items
     *            the items
     * @param pos
     *            the pos
     */
    public SubMenuItemClickListener(MenuListView menuListView, LinearLayout menuLayout, MenuItem2 menuItem,
            MenuItem2 menuParent, MenuItemHelper helper, ArrayList<MenuItem2> items, int pos) {

        // subItems is the sibling list shown in the strip, and position is the top-level row index
        // captured before the strip was inserted.
        menu = menuListView;
        subMenuLayout = menuLayout;
        item = menuItem;
        parentItem = menuParent;
        menuHelper = helper;
        subItems = items;
        position = pos;
    }

    @Override
    public final void onClick(View v) {

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        // Every strip row is a LinearLayout whose first child is a MenuItemView, so all of them
        // are reset before the tapped one is highlighted.
        for (int subitems = 0; subitems < subMenuLayout.getChildCount(); subitems++) {
            if (subMenuLayout.getChildAt(subitems) instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout)subMenuLayout.getChildAt(subitems);
                ((MenuItemView)layout.getChildAt(0)).updateState(0, false);
            }
        }
        ((MenuItemView)v).updateState(IAnnotateUtils.getColorForItem(menu.getContext(),item), true);
        // The selected id is set whether or not it is later saved to preferences.
        menu.setSelectedMenuId(item.getInt(MenuItem2.KEY_ID));

        MenuListView.postToolEvent(v, item, false);
        int height = 0;
        // Items 103 and 104 add no divider height, matching the rule for top-level rows.
        if (item.getInt(MenuItem2.KEY_ID) != 103 && item.getInt(MenuItem2.KEY_ID) != 104) {
            height = menu.getResources().getDimensionPixelSize(R.dimen.divider_height);

        }
        // Item 1000 posts the same event but is not remembered as the parent's chosen sibling.
        if (item.getInt(MenuItem2.KEY_ID) != 1000) {
            ListEvent listEvent = new ListEvent();
            listEvent.items = MenuItemHelper.getSubMenus(item);
            listEvent.folder = item;
            // count is set only when the item is in the sibling list, for example 48 * (3 - 1) + 2
            // = 98; otherwise it keeps the default of ListEvent.
            for (int subitems =0; subitems< subItems.size();subitems++){
                MenuItem2 sub= subItems.get(subitems);
                if(item.getInt(MenuItem2.KEY_ID) == sub.getInt(MenuItem2.KEY_ID)){
                    listEvent.count = (v.getMeasuredHeight() * (position - 1)) + height;
                }
            }
            BusProvider.getBus().post(listEvent);
            // The next top-level tap on the parent reads this id back under the same key.
            AppPreferences.getInstance(menu.getContext()).putInt(parentItem.getString(MenuItem2.KEY_NAME),
                    item.getInt(MenuItem2.KEY_ID));

        } else {
            ListEvent listEvent = new ListEvent();
            listEvent.items = MenuItemHelper.getSubMenus(item);
            listEvent.folder = item;
            for (int subitems =0; subitems< subItems.size();subitems++){
                MenuItem2 sub= subItems.get(subitems);
                if(item.getInt(MenuItem2.KEY_ID) == sub.getInt(MenuItem2.KEY_ID)){
                    listEvent.count = (v.getMeasuredHeight() * (position - 1)) + height;
                }
            }
            BusProvider.getBus().post(listEvent);
        }

        // Builds one entry per top-level item in the current mode, with the sibling that a parent
        // item should show in its row.
        ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();

        for (int index = 0; index < AppState.getInstance().getItemsForMode().size(); index++) {

            // This local item shadows the field of the same name for the rest of the loop.
            MenuItem2 item = (MenuItem2) AppState.getInstance().getItemsForMode().get(index);
            ArrayList<MenuItem2> menus = item.getSubtools();
            if (menus.size() > 0) {
                new StringBuilder("Item name=").append(item.getString(MenuItem2.KEY_NAME));
                DebugLog.verbose();
                // Without a saved id, the first sub tool stands in for its parent.
                if (AppPreferences.getInstance(menu.getContext()).getIntOrDefault(
                        item.getString(MenuItem2.KEY_NAME), -1) == -1) {
                    items.add(menus.get(0));
                } else {
                    // With a saved id, only the sub tool with that id is added, so a parent whose
                    // saved id matches no sub tool gets no entry.
                    int id = AppPreferences.getInstance(menu.getContext()).getIntOrDefault(
                            item.getString(MenuItem2.KEY_NAME), -1);
                    if (item.getSubtools().size() > 0) {
                        for (int mItem = 0; mItem < item.getSubtools().size(); mItem++) {
                            MenuItem2 mitem = (MenuItem2) item.getSubtools().get(mItem);
                            if (mitem.getInt(MenuItem2.KEY_ID) == id) {
                                items.add(mitem);
                            }
                        }
                    }
                }
            } else {
                // Items without sub tools are listed as they are.
                items.add(item);
            }
        }
        // Only the list is replaced here; the rows on screen reflect it after the next
        // rebuildMenu.
        menu.menuItems = items;
    }

}
