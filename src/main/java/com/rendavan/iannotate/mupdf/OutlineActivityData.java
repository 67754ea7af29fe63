/*
 * Mutable holder for outline items, saved state data, a selected position and a selection state
 * map. Getters return the stored references themselves, so callers share the same array and lists.
 */
package com.rendavan.iannotate.mupdf;

import java.util.ArrayList;
import java.util.LinkedList;

public class OutlineActivityData {
	private OutlineItem items[];
	/**
	 * Raw list types, so element types are not checked at compile time.
	 */
	private ArrayList savedStateData;
	/**
	 * Stays -1 until setSelectedPosition is called.
	 */
	private int position = -1;
	private LinkedList selectionStateMap;

	public OutlineItem[] getItems() {
		return items;
	}

	public ArrayList getSavedStateData() {
		return savedStateData;
	}

	public int getSelectedPosition() {
		return position;
	}

	public LinkedList getSelectionStateMap() {
		return selectionStateMap;
	}

	public void setItems(OutlineItem[] items) {
		this.items = items;
	}

	public void setSavedStateData(ArrayList savedStateData) {
		this.savedStateData = savedStateData;
	}

	public void setSelectedPosition(int position) {
		this.position = position;
	}

	public void setSelectionStateMap(LinkedList selectionStateMap) {
		this.selectionStateMap = selectionStateMap;
	}
}
