/*
 * Row of five equal-weight thickness previews, each inside its own container, with one selected at
 * a time. Taps go through ThicknessItemClickListener, which reads selectedIndex and menuId from
 * here. setThickness maps a width value to an index using the width array chosen by menuId, and
 * setColor recolors every preview.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;

public final class ThicknessPickerView extends LinearLayout {

	int selectedIndex;
	private int color;

	ThicknessChangeListener thicknessListener = null;
	private OnClickListener itemClickListener = new ThicknessItemClickListener(this);
	/**
	 * buildItems runs in the constructor with this count, and clearSelection and setSelection
	 * expect every child to be a container whose first child is a preview.
	 */
	private int itemCount = 5;
	int menuId;

	public ThicknessPickerView(Context context, int color) {
		super(context);
		this.color = color;
		buildItems();
	}

	private void buildItems() {
		for (int i = 0; i < itemCount; ++i) {
			LinearLayout itemContainer = new LinearLayout(getContext());
			addView(itemContainer);
			((LayoutParams) itemContainer.getLayoutParams()).weight = 1.0f;

			ThicknessPreviewView item = new ThicknessPreviewView(getContext(),color, (i + 1), itemCount);
			item.setCircleColor(color);
			item.setTag(i);

			// selectedIndex is still 0 during construction, so the first item starts selected.
			if (i == selectedIndex) {
				item.setSelected(true);
			}

			item.setOnClickListener(itemClickListener);

			itemContainer.addView(item);
		}
	}

	// deselects every item of the group
	static void clearSelection(ViewGroup group) {
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LinearLayout itemContainer = (LinearLayout) group.getChildAt(i);

			ThicknessPreviewView child = (ThicknessPreviewView) itemContainer
					.getChildAt(0);

			child.setSelected(false);
		}
	}

	private void setSelection(ViewGroup group) {
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LinearLayout itemContainer = (LinearLayout) group.getChildAt(i);

			ThicknessPreviewView child = (ThicknessPreviewView) itemContainer
					.getChildAt(0);

			if (selectedIndex == i) {
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
		}
	}

	public final void setThickness(int thickness,int menuId) {
		this.menuId = menuId;		
		
		// menu ids 103 and 104 use the ink widths
		int no = R.array.annotation_widths;
		if (this.menuId == 103
				|| this.menuId == 104) {
			no = R.array.ink_annotation_widths;
		}

		int[] thicknesses = getContext().getResources().getIntArray(no);
		int position = 0;

		// Picks the first width that is at least the requested one: with widths 2, 4, 6 and a
		// request of 5 the index is 2, and a request above every width yields the array length.
		for (int t : thicknesses) {
			if (t >= thickness) {
				break;
			}

			++position;
		}

		selectedIndex = position;
		setSelection(this);
	}

	public final void setColor(int color) {
		int childCount = getChildCount();			
		for (int i = 0; i < childCount; i++) {
			LinearLayout itemContainer = (LinearLayout) getChildAt(i);

			ThicknessPreviewView child = (ThicknessPreviewView) itemContainer
					.getChildAt(0);		
			child.setCircleColor(color);
		}
	}
	
	public final void setMenuId(int menuId) {
		this.menuId = menuId;		
	}
	
	
	public final void setOnThicknessChangedListener(ThicknessChangeListener thicknessListener) {
		this.thicknessListener = thicknessListener;
	}
}
