/*
 * Handles a tap on a tool menu item. Without sub-tools, it only posts the tool event. With
 * sub-tools, it un-highlights every sibling MenuItemView, highlights the tapped item in its own
 * color, marks it clicked, posts the tool event, and then posts a MenuListEvent with the item's
 * sub-menus, siblings and parent folder.
 */
package com.rendavan.iannotate.view;

import android.view.View;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.MenuListEvent;
import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class ToolMenuItemClickListener
    implements android.view.View.OnClickListener
{
    public final void onClick(View view)
    {
        if(!menuView.showSubTools)
        {
            ToolMenuView.postToolEvent(view, menuItem, true);
            return;
        }
        // Every MenuItemView child is reset first, so at most the tapped item ends up highlighted.
        for(int i = 0; i < menuView.getChildCount(); i++)
            if((menuView.getChildAt(i) instanceof MenuItemView))
                ((MenuItemView)menuView.getChildAt(i)).updateState(0, false);

        // Items with id 1 or 10 stay unhighlighted. The cast that follows requires the tapped view
        // to be a MenuItemView.
        if(menuItem.getInt(MenuItem2.KEY_ID) != 1 && menuItem.getInt(MenuItem2.KEY_ID) != 10)
        {
            int j = IAnnotateUtils.getColorForItem(menuView.getContext(), menuItem);
            
            ((MenuItemView)view).updateState(j, true);
        }
        menuItem.setClicked(true);
        ToolMenuView.postToolEvent(view, menuItem, true);
        new MenuItemHelper();
    
        // The folder is looked up from the item's KEY_MENU_PARENT id.
        MenuListEvent menulistevent = new MenuListEvent();
        menulistevent.selected = MenuItemHelper.getSubMenus(menuItem);
        menulistevent.items = MenuItemHelper.getSiblings(menuItem);
        menulistevent.folder = MenuItemHelper.findById(menuItem.getInt(MenuItem2.KEY_MENU_PARENT));
        BusProvider.getBus().post(menulistevent);
    }

    final ToolMenuView menuView;
    final MenuItem2 menuItem;

    ToolMenuItemClickListener(ToolMenuView toolmenuview, MenuItem2 menuitem2)
    {
        menuView = toolmenuview;
        menuItem = menuitem2;
        
    }
}
