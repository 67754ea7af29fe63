/*
 * A menu container that turns menu clicks into MenuItemClickEvent posts on the shared event bus.
 * Each event carries the item, the clicked view and whether the click came from the main menu. It
 * also holds a flag that says whether sub-tools may be shown.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.MenuItemClickEvent;
import com.rendavan.iannotate.model.IAMenuItem;

public class IAMenuView extends LinearLayout
{
    private static final String TAG = IAMenuView.class.getSimpleName();

    public IAMenuView(Context context)
    {
        super(context);
    }

    private boolean showSubTools;

    protected void OnMenuViewClick(View v, IAMenuItem item, boolean mainMenu)
    {
        MenuItemClickEvent event = new MenuItemClickEvent();
        event.item = item;
        event.mainMenu = mainMenu;
        event.view = v;
        BusProvider.getBus().post(event);
    }

    public void setShowSubTools(boolean canAddAnnotation)
    {
        showSubTools = canAddAnnotation;
    }

    public boolean canShowSubTools()
    {
        return showSubTools;
    }
}
