/*
 * Ties an IAMenuItem to an Android View and to a boolean flag that defaults to false.
 */
package com.rendavan.iannotate.eventbus;

import android.view.View;

import com.rendavan.iannotate.model.IAMenuItem;

public class MenuItemClickEvent {
    public IAMenuItem item;
    public View view;
    public boolean mainMenu;
}
