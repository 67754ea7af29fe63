/*
 * Static lookups over menu items held by the AppState singleton. They find an item by id in the
 * current mode's list, collect an item's sub-menus from the pending list, and find an item's
 * siblings through its parent. Sub-menus are named by a comma-separated list of ids in the item's
 * properties string.
 */
package com.rendavan.iannotate.view;

import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;

public class MenuItemHelper {
    private static final String TAG = MenuItemHelper.class.getSimpleName();

    /**
     * Find menu item by Id.
     *
     * @param id the item id
     * @return the matching MenuItem2, or null
     */
    public static MenuItem2 findById(int id) {

        MenuItem2 item = null;
        // Linear scan in which the first item whose id matches wins. null means no item in the
        // current mode's list has that id.
        ArrayList<MenuItem2> list = AppState.getInstance().getItemsForMode();

        for (int x = 0; x < list.size(); x++) {
            item = list.get(x);

            if (item.getInt(MenuItem2.KEY_ID) == id) {
                return item;
            } else
                item = null;
        }

        return null;
    }

    /**
     * Get menu's subMenus
     */
    public static ArrayList<MenuItem2> getSubMenus(MenuItem2 item) {

        ArrayList<MenuItem2> subItems = new ArrayList<>();

        // check for sub items
        String properties = item.getString(MenuItem2.KEY_PROPERTIES);
        DebugLog.verbose();
        // An empty properties string yields an empty list. A null one would throw here.
        if (!properties.isEmpty()) {
            // if has properties, get sub menus based on the id
            String[] ids = properties.split(",");
            for (int x = 0; x < ids.length; x++) {
                // Each entry must parse as an int, so spaces or empty entries such as "3,,7" make
                // parseInt throw NumberFormatException. For "3,7", matches for 3 are added before
                // matches for 7.
                int itemId = Integer.parseInt(ids[x]);
                ArrayList<MenuItem2> list = AppState.getInstance().pendingItems;

                for (int j = 0; j < list.size(); j++) {
                    MenuItem2 temp = list.get(j);
                    // Every pending item scanned is given this item as its menu parent, whether or
                    // not its id matches.
                    temp.setMenuParent(item.getInt(MenuItem2.KEY_ID) + "");
                    new StringBuilder("parent menu id=").append(temp.getInt(MenuItem2.KEY_MENU_PARENT));
                    DebugLog.verbose();
                    // If the pending list holds several items with the same id, all of them are
                    // added.
                    if (temp.getInt(MenuItem2.KEY_ID) == itemId) {
                        subItems.add(temp);
                    }
                }
            }
        }

        return subItems;

    }

    /**
     * Get menu's siblings
     */
    public static ArrayList<MenuItem2> getSiblings(MenuItem2 item) {
        // The parent is looked up among the current mode's items and its subtools are returned.
        // When no parent matches, the result is null, not an empty list.
        int parentId = item.getInt(MenuItem2.KEY_MENU_PARENT);
        ArrayList<MenuItem2> list = AppState.getInstance().getItemsForMode();
        ArrayList<MenuItem2> siblings = null;
        for (int x = 0; x < list.size(); x++) {
            MenuItem2 item1 = list.get(x);
            if (item1.getInt(MenuItem2.KEY_ID) == parentId) {
                siblings = item1.getSubtools();
                break;
            }
        }
        return siblings;
    }
}
