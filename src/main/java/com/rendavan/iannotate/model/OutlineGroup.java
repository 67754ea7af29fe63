/*
 * A node in a tree of document outline entries: each node wraps one OutlineItem, holds its child
 * nodes, keeps a link to its parent and records whether it is expanded. The setters link in one
 * direction only, so code that adds a child to getOutlineGroups must also call setParentGroup on
 * that child.
 */
package com.rendavan.iannotate.model;

import com.rendavan.iannotate.mupdf.OutlineItem;

import java.util.ArrayList;

public class OutlineGroup {

	private OutlineItem outlineItem;
	/**
	 * Starts empty rather than null, so a leaf node can be iterated without a null check.
	 */
	private ArrayList<OutlineGroup> outlineGroups=new ArrayList<OutlineGroup>();
	private boolean expanded;
	/**
	 * Stays null unless setParentGroup is called.
	 */
	private OutlineGroup parentGroup;
	
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public OutlineGroup getParentGroup() {
		return parentGroup;
	}

	public void setParentGroup(OutlineGroup parentGroup) {
		this.parentGroup = parentGroup;
	}



	public ArrayList<OutlineGroup> getOutlineGroups() {
		return outlineGroups;
	}

	public void setOutlineGroups(ArrayList<OutlineGroup> outlineGroups) {
		this.outlineGroups = outlineGroups;
	}

	public OutlineItem getOutlineItem() {
		return outlineItem;
	}

	public void setOutlineItem(OutlineItem outlineItem) {
		this.outlineItem = outlineItem;
	}
	
}
