/*
 * Click handler for one item in a ToolPropertiesView toolbar row. It closes any open palette,
 * makes the item the view's active item, marks only the clicked MenuItemView as selected and
 * stores the choice. It then rebuilds the property area according to the item's id and finally
 * posts a tool event. The constructor's container is the toolbar row itself, while
 * menuView.container is the separate property area that gets rebuilt.
 */
package com.rendavan.iannotate.view;

import android.view.View;
import android.widget.LinearLayout;

import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;

final class ToolbarItemClickListener implements View.OnClickListener {

    final ToolPropertiesView menuView;
    final MenuItem2 menuItem;
    final LinearLayout container;

    ToolbarItemClickListener(ToolPropertiesView menuView, MenuItem2 menuItem, LinearLayout container) {
        this.menuView = menuView;
        this.menuItem = menuItem;
        this.container = container;
    }

    public final void onClick(View view) {
        String s = ToolPropertiesView.TAG;
        DebugLog.debug();
        menuView.dismissPalette();
        menuView.activeItem = menuItem;
        // reset the state of every item in the row before marking the clicked one
        for(int i = 0; i < container.getChildCount(); i++)
        {
            // Children that are not MenuItemView are left untouched.
            if(container.getChildAt(i) instanceof MenuItemView)
                ((MenuItemView)container.getChildAt(i)).updateState(0, false);
        }

        ((MenuItemView)view).updateState(IAnnotateUtils.getColorForItem(menuView.getContext(), menuItem), true);
        // Every id except 102 is stored in AppPreferences, keyed by the name of the view's tool
        // item.
        if(menuItem.getInt(MenuItem2.KEY_ID) != 102)
        {
            String toolPropertyName = menuView.item.getString(MenuItem2.KEY_NAME);
            AppPreferences.getInstance(menuView.getContext()).putInt(toolPropertyName, menuItem.getInt(MenuItem2.KEY_ID));
        }
        // When the view has a color circle, the tool settings for this id are saved with 0 and the
        // circle takes the item's color.
        if(menuView.colorView != null)
        {
            IAnnotateUtils.saveToolSettings(menuView.getContext(), menuItem.getInt(MenuItem2.KEY_ID), 0);
            menuView.colorView.setCircleColor(IAnnotateUtils.getColorForItem(menuView.getContext(), menuItem));
        }
        // The id checks are separate ifs, but each tests a different id, so at most one runs. 102
        // shows the sub-properties named in its properties string, 101 rebuilds the properties,
        // 110 also sets selectedItem and shows the icon, and 109 clears the area and hides the
        // icon.
        if(menuItem.getInt(MenuItem2.KEY_ID) == 102)
        {
            new MenuItemHelper();
            ArrayList<MenuItem2> list = MenuItemHelper.getSubMenus(menuItem);
            ToolPropertiesView.populateSubProperties(menuView, menuView.container, list);
        }
        if(menuItem.getInt(MenuItem2.KEY_ID) == 101)
        {
            menuView.container.removeAllViews();
            menuView.populateProperties(menuView.container);
        }
        if(menuItem.getInt(MenuItem2.KEY_ID) == 110)
        {
            menuView.container.removeAllViews();
            menuView.selectedItem = menuItem;
            menuView.populateProperties(menuView.container);
            menuView.icon.setVisibility(0);
        }
        if(menuItem.getInt(MenuItem2.KEY_ID) == 109)
        {
            menuView.container.removeAllViews();
            menuView.icon.setVisibility(8);
        }
        menuItem.setClicked(true);
        // The item is marked clicked before the event is posted, so the event carries an item
        // already flagged.
        ToolPropertiesView.postToolEvent(view, menuItem, false);
    }

}
