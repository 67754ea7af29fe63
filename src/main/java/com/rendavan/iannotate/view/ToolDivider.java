/*
 * Holds a divider's icon resources and the view id its ToolDividerView takes.
 */
package com.rendavan.iannotate.view;

public final class ToolDivider {
    int iconResId;
    int selectedIconResId;
    int toolId = 102;
    
	public ToolDivider(int iconResId, int selectedIconResId) {
		this.iconResId = iconResId;
		this.selectedIconResId = selectedIconResId;
	}

}
