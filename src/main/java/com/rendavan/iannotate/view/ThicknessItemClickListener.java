/*
 * Handles a tap on a thickness preview: it moves the selection to that preview and reports the
 * matching width from resources.
 */
package com.rendavan.iannotate.view;

import android.view.View;

import com.rendavan.android.iannotate.R;

/**
 * Listener on thickness view
 */
final class ThicknessItemClickListener implements View.OnClickListener {
	
	ThicknessPickerView owner;
	
	ThicknessItemClickListener(ThicknessPickerView owner) {
		this.owner=owner;
	}
	
	@Override
	public final void onClick(View view) {
		ThicknessPickerView.clearSelection(owner);

		((ThicknessPreviewView) view).setSelected(true);

		// The tag is the item's index set in buildItems, so it indexes the widths array.
		owner.selectedIndex = (Integer)view.getTag();
		
		if(owner.thicknessListener != null) {
			int no = R.array.annotation_widths;
			// Menus 103 and 104 read the ink widths, matching setThickness.
			if (owner.menuId == 103
					|| owner.menuId == 104) {
				no = R.array.ink_annotation_widths;
			}
			
			int[] thicknesses = owner.getContext().getResources().getIntArray(no);			
			int thickness = thicknesses[owner.selectedIndex];
	
			owner.thicknessListener.onThicknessChanged(thickness);			
		}
	}
}
