/*
 * Horizontal bar of ToolView buttons built from a non-empty list of ToolItem objects, with an
 * optional divider view slotted in after one of them. Clicks go to a shared ToolClickHandler,
 * which asks the ToolProvider for child tools and fills the sub-tool row returned by the
 * subclass's getSubToolLayout. The selected tool view, the sub-tool row and the selection listener
 * are fields that the handler reads and writes directly. Subclasses supply resetTools,
 * onToolClicked and the sub-tool row.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class ToolBar extends LinearLayout {
    static final String TAG = ToolBar.class.getSimpleName();
    /**
     * -1 means no tool is selected; hasSelectedTool tests against this value.
     */
    protected int selectedIndex = -1;
    protected ToolView selectedToolView;
    ToolProvider toolProvider;
    protected ViewGroup subToolLayout;
    private ArrayList mainTools;
    private ToolDivider toolDivider;
    protected ToolSelectionListener selectionListener;
    /**
     * One handler instance is shared by the main tools and every sub tool added later, so all
     * clicks reach the same logic.
     */
    ToolClickHandler clickHandler = new ToolClickHandler(this);

    protected ToolBar(Context context, ArrayList mainTools, ToolDivider toolDivider, ToolSelectionListener selectionListener, ToolProvider toolProvider) {
        super(context);
        // Rejects a null or empty list before any view is built, so the bar always gets at least
        // one tool.
        if (mainTools == null || mainTools.size() == 0) {
            throw new IllegalArgumentException("Main tools should not be empty");
        }

        this.mainTools = mainTools;
        this.toolDivider = toolDivider;
        this.selectionListener = selectionListener;
        this.toolProvider = toolProvider;

        addTools();
        
        if (this.toolDivider != null) {
        	// The divider goes right after the child whose view id equals the divider's iconResId,
        	// so a tool must use that resource id as its id for the divider to appear; if no child
        	// matches, nothing is added.
        	View dividerView = findViewById(this.toolDivider.iconResId);
        	if (dividerView != null) {
	        	int index = indexOfChild(dividerView);
	        	index++;
	            ToolDividerView toolDividerView = new ToolDividerView(getContext(), this.toolDivider);
	            addView(toolDividerView, index);
        	}
        }
    }

   
    private void addTools() {
        Context context = getContext();
        for (Object obj : mainTools) {
            ToolItem tool = (ToolItem) obj;
            
            ToolView toolView = new ToolView(context, tool);
            // Items with id 102, the value ToolDivider gives its toolId by default, are added
            // without the click handler.
            if (tool.id != 102) {
                toolView.setOnClickListener(clickHandler);
            }
            addView(toolView);
        }
    }

    public abstract void resetTools();

    /**
     * Looks in the bar first, then in the sub-tool row if one has been set; an id found in neither
     * is ignored.
     */
    public final void deselectTool(int toolId) {
        ToolView toolView = (ToolView) findViewById(toolId);
        if (toolView == null && subToolLayout != null) {
            toolView = (ToolView) subToolLayout.findViewById(toolId);
        }
        if (toolView != null) {
            toolView.setSelected(false);
            toolView.invalidate();
        }
    }
    
    /**
     * Only the sub-tool row is searched, so a color can't be set on a main tool, and nothing
     * happens before the row exists.
     */
    public final void setToolColor(int toolId, int selectedColor) {
    	if (subToolLayout != null) {
    		ToolView toolView = (ToolView) subToolLayout.findViewById(toolId);
    		if (toolView != null) {
    			toolView.setSelectedColor(selectedColor);
    		}
    	}
    }


    public final void setToolEnabled(int toolId, boolean enabled) {
        ToolView toolView = (ToolView) findViewById(toolId);
        if (toolView == null && subToolLayout != null) {
            toolView = (ToolView) subToolLayout.findViewById(toolId);
        }
        if (toolView != null) {
            toolView.setEnabled(enabled);
            toolView.invalidate();
        }
    }

    public abstract void onToolClicked(ToolView toolView);

    public final boolean hasSelectedTool() {
        return this.selectedIndex != -1;
    }

    protected final void clearSelectedTool() {
    	if (selectedToolView != null) {
    		// Resetting the type to 1 sends later clicks on this tool down ToolClickHandler's
    		// main-tool path rather than its group path.
    		selectedToolView.getTool().type = 1;
    		selectedToolView.setSelected(false);
    	}
    }

    abstract ViewGroup getSubToolLayout();

}
