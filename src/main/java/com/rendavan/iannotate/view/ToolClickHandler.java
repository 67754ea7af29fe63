/*
 * Routes every tool click on a ToolBar and rebuilds the sub-tool row to match. Tools of type 2 or
 * 3 take the group path: id 2000 resets the bar, and type 2 swaps the group's sub tools; either
 * way the listener is then told. Other tools take the main path: editing rights are checked, the
 * bar is reset, and its sub-tool row is fetched and filled with the provider's sub tools and main
 * tools for that id. The group path uses the subToolLayout stored by an earlier main-tool click,
 * so that click has to come first.
 */
package com.rendavan.iannotate.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

final class ToolClickHandler implements View.OnClickListener {
	
	final ToolBar toolBar;

	ToolClickHandler(final ToolBar toolBar) {
	    this.toolBar = toolBar;
	}
	
	@Override
	public final void onClick(View view) {
		DebugLog.log();

		// nothing to do without a tool provider
		if (this.toolBar.toolProvider == null) {
			return;
		}
		
		ToolView toolView = (ToolView) view;
		ToolItem tool = toolView.getTool();
		ArrayList childTools;
		ArrayList parentTools;
		
		final int type = tool.type;
		// A type 3 tool other than 2000 skips the rebuild below and only notifies the listener.
		if (type == 2 || type == 3) {
			DebugLog.log();
			if (tool.id == 2000) {
				// this tool clears the toolbar selection
				this.toolBar.resetTools();
			} else if (type == 2) {
				this.toolBar.selectedToolView = toolView;
				childTools = toolBar.toolProvider.getMainTools(tool.id);
				// Type 3 views and all divider views are gathered first and removed afterwards,
				// because removing them during the loop would shift the child indexes the loop
				// walks.
				int size = toolBar.subToolLayout.getChildCount();
				
				// gather up the sub tools after the single select group tool
				List<View> toRemove = new ArrayList<View>();
				for (int i = 0; i < size; i++) {
					View child = toolBar.subToolLayout.getChildAt(i);
					if (child instanceof ToolView) {
						ToolItem item = ((ToolView)child).getTool();
						if (item.type == 3) {
							toRemove.add(child);
						}
					} else if (child instanceof ToolDividerView) {
						toRemove.add(child);
					}
				}
				
				// remove gathered sub tools
				for (Object obj : toRemove) {
					toolBar.subToolLayout.removeView((View) obj);
				}
				
				// If the provider returns no children, the removed group tools stay gone and
				// nothing else is added.
				if (!childTools.isEmpty()) {
	
					// check if separator is necessary
					View view1 = toolBar.subToolLayout.getChildAt(toolBar.subToolLayout.getChildCount()-1);
					if (view1 instanceof ToolView) {
						ToolItem t1 = ((ToolView) view1).getTool();
						ToolDivider divider = toolBar.toolProvider.getToolDivider(t1.id);
						if (divider != null) {
				        	View dView = toolBar.subToolLayout.findViewById(divider.iconResId);
				        	if (dView != null) {
					        	int index = toolBar.subToolLayout.indexOfChild(dView);
					        	index++;
					            ToolDividerView toolDividerView = new ToolDividerView(toolBar.getContext(), divider);
					            toolBar.subToolLayout.addView(toolDividerView, index);
				        	}
						}
					}
					
					size = toolBar.subToolLayout.getChildCount();
					// add the sub-tools
					for (Object obj : childTools) {
						ToolItem item = (ToolItem) obj;
						ToolView childToolView = new ToolView(toolBar.getContext(), item);
						childToolView.setOnClickListener(toolBar.clickHandler);
						toolBar.subToolLayout.addView(childToolView);
					}
					
					int height = toolBar.subToolLayout.getMeasuredHeight();
					// Switching the row back to WRAP_CONTENT and requesting layout lets it grow or
					// shrink to fit the sub tools just added.
					toolBar.subToolLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					toolBar.subToolLayout.requestLayout();
				}
			}
			toolBar.selectionListener.onToolSelected((ToolView)view);
			return;
		}

		DebugLog.log();
    	// without editing rights only tool 101 can be used
		if (tool.id != 101 && !this.toolBar.toolProvider.canEdit()) {
    		Toast.makeText(toolBar.getContext(), toolBar.getContext().getString(R.string.alert_view_only_documents), Toast.LENGTH_SHORT).show();
    		return;
    	}
		
		// only handle main tools from here on
		this.toolBar.resetTools();
		this.toolBar.selectedToolView = toolView;
		this.toolBar.subToolLayout = toolBar.getSubToolLayout();
		// Both lists come from the provider keyed on the view id, which ToolView sets to the
		// tool's id.
		childTools = this.toolBar.toolProvider.getSubTools(view.getId());
		parentTools = this.toolBar.toolProvider.getMainTools(view.getId());
		
		// A tool with no sub tools and no group tools is only reported to the listener, and the
		// row is left as resetTools left it.
		if (!childTools.isEmpty() || !parentTools.isEmpty()) {
			// Add child tools
			for (Object obj : childTools) {
				ToolItem item = (ToolItem) obj;
				ToolView childToolView = new ToolView(toolBar.getContext(), item);
				childToolView.setOnClickListener(toolBar.clickHandler);
				toolBar.subToolLayout.addView(childToolView);
			}
			
			// Show hidden group sub tools
			if (!parentTools.isEmpty()) {
				ToolDivider divider = this.toolBar.toolProvider.getToolDivider(tool.id);
				if (divider != null) {
		        	View firstView = this.toolBar.subToolLayout.findViewById(divider.iconResId);
		        	if (firstView != null) {
			        	int index = this.toolBar.subToolLayout.indexOfChild(firstView);
			        	index++;
			            ToolDividerView toolDividerView = new ToolDividerView(this.toolBar.getContext(), divider);
			            this.toolBar.subToolLayout.addView(toolDividerView, index);
		        	}
				}
			}
			int size = this.toolBar.subToolLayout.getChildCount();
			for (Object obj : parentTools) {
				ToolItem item = (ToolItem) obj;
				ToolView childToolView = new ToolView(toolBar.getContext(), item);
				childToolView.setOnClickListener(toolBar.clickHandler);
				toolBar.subToolLayout.addView(childToolView);
			}
			this.toolBar.onToolClicked(toolView);
			// When a sub tool has the same id as the clicked main tool, the listener receives that
			// sub-tool view instead of the main one.
			ToolView childToolView = (ToolView) this.toolBar.subToolLayout.findViewById(tool.id);
			if (childToolView != null) {
				toolBar.selectionListener.onToolSelected(childToolView);
			}
		} else {
			toolBar.selectionListener.onToolSelected((ToolView)view);
		}
	}
}
