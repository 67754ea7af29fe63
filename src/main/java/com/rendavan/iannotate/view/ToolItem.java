package com.rendavan.iannotate.view;

/**
 * One tool of the tool bar: its id (also the id of its ToolView), its kind, its icons (normal,
 * selected, disabled), and the colours and size its view is drawn with. A width or height of 0
 * lets the view use its icon's size.
 */
public class ToolItem {
    public int id;
    public int type;
    public int iconResId;
    public int selectedIconResId;
    public int disabledIconResId;
    public int selectedColor;
    public int backgroundColor;
    public int width;
    public int height;
    public int left;
    public int top;
    public int color;

    public ToolItem(int id, Integer iconResId, Integer selectedIconResId, Integer disabledIconResId, int type) {
        this.id = id;
        this.iconResId = iconResId;
        this.selectedIconResId = selectedIconResId;
        this.disabledIconResId = disabledIconResId;
        this.type = type;
    }
}
