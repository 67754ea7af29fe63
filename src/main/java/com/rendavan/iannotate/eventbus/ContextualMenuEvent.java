/*
 * Holds two IAMenuItem lists plus a parent item; no list is created here, so each starts null.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.IAMenuItem;

import java.util.ArrayList;

public class ContextualMenuEvent {
    public ArrayList<IAMenuItem> subtools;
    public IAMenuItem parentItem;

    public ArrayList<IAMenuItem> properties;
}
