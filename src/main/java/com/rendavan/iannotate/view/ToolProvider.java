/*
 * Supplies a toolbar's edit permission, sub tools, group tools and dividers, looked up by tool id.
 */
package com.rendavan.iannotate.view;

import java.util.ArrayList;

public interface ToolProvider {
    public boolean canEdit();
    
    public ArrayList getSubTools(int parentId);

    public ArrayList getMainTools(int parentId);

    public ToolDivider getToolDivider(int toolId);
}
