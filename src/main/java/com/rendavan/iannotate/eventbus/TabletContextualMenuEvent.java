/*
 * Holds an IAMenuItem list, its parent item and an int top position that defaults to zero.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.IAMenuItem;

import java.util.ArrayList;

public class TabletContextualMenuEvent {
    public ArrayList<IAMenuItem> properties;
    public IAMenuItem parentItem;
    public int topPosition;
}
