/*
 * Builds rows of CircleColorView circles from the first twelve entries of
 * Constants.getColorPalette, arranged by PaletteType. TYPE_1 gives two rows of six (indices 0–5,
 * then 6–11). TYPE_2 and TYPE_3 give one row of twelve, TYPE_5 the first six, TYPE_6 the last six,
 * and TYPE_4 adds nothing. Each circle's tag holds its palette index, and selectedIndex decides
 * which circle is drawn as selected. Every circle shares one ColorClickListener, and
 * setSelectedColor maps an ARGB value back to an index and refreshes the rows.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.DebugLog;

public class IAColorPalette extends LinearLayout {
	
	private static final String TAG = IAColorPalette.class.getSimpleName();
	
	PaletteType paletteType;
	
	/**
	 * Index into Constants.getColorPalette(); it starts at 0, so the first color is selected until
	 * another is chosen.
	 */
	int selectedIndex;
	
	OnValueChangedListener colorSelectionListener = null;
	
	View.OnClickListener clickListener = new ColorClickListener(this);
	
	public IAColorPalette(Context context, PaletteType pType) {
	    super(context);
	    paletteType = pType;
	    buildLayout();
    }
	
	private void buildLayout() {
		if (paletteType == PaletteType.TYPE_1) {
			LinearLayout row1 = new LinearLayout(this.getContext());
			LinearLayout row2 = new LinearLayout(this.getContext());
			row1.setOrientation(LinearLayout.HORIZONTAL);
			row2.setOrientation(LinearLayout.HORIZONTAL);
			int circleIndex = 0;
			// In one loop, i walks 6..11 for the second row while circleIndex walks 0..5 for the
			// first row.
			for (int i = 6; i < 12; i++, circleIndex++) {
				addColorCircle(circleIndex, row1);
				addColorCircle(i, row2);
			}
			this.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 2, 0, 2);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			row1.setLayoutParams(lp);
			row2.setLayoutParams(lp);
			addView(row1);
			addView(row2);
		} else if (paletteType == PaletteType.TYPE_3) {
			this.setOrientation(HORIZONTAL);
			for (int i = 0; i < 12; i++) {
				addColorCircle(i, this);
			}
		} else if (paletteType == PaletteType.TYPE_5) {
			LinearLayout row = new LinearLayout(this.getContext());
			row.setOrientation(HORIZONTAL);
			for (int i = 0; i < 6; i++) {
				addColorCircle(i, row);
			}
			this.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 2, 0, 2);
			row.setLayoutParams(lp);
			addView(row);
		} else if (paletteType == PaletteType.TYPE_6) {
			LinearLayout row = new LinearLayout(this.getContext());
			row.setOrientation(HORIZONTAL);
			for (int i = 6; i < 12; i++) {
				addColorCircle(i, row);
			}
			this.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 2, 0, 2);
			row.setLayoutParams(lp);
			addView(row);
		} else if (paletteType == PaletteType.TYPE_2) {
			LinearLayout row = new LinearLayout(this.getContext());
			row.setOrientation(HORIZONTAL);
			for (int i = 0; i < 12; i++) {
				addColorCircle(i, row);
			}
			addView(row);
		}
	}
	
	private void addColorCircle(int circleIndex, ViewGroup parent) {
		CircleColorView ccv = new CircleColorView(this.getContext(), Color.parseColor(Constants.getColorPalette()[circleIndex]));
		// The Integer tag is the palette index that setSelection reads back.
		ccv.setTag(circleIndex);
		if (circleIndex == selectedIndex) {
			ccv.setSelected(true);
		}
		ccv.setOnClickListener(clickListener);
		parent.addView(ccv);
	}
	
	/**
	 * Deselects every color circle in the given row.
	 */
	static void clearSelection(ViewGroup parent) {
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			((CircleColorView) parent.getChildAt(i)).setSelected(false);
		}
	}
	
	/**
	 * Returns the ARGB values a type shows: all twelve for TYPE_2, indices 0–5 for TYPE_5 and 6–11
	 * for TYPE_6. It returns null for TYPE_1, TYPE_3 and TYPE_4.
	 */
	public static int[] getPaletteColors(PaletteType type) {
		int colors[] = null;
		int index = 0;
		switch (type) {
	    case TYPE_1:
	    	break;
	    case TYPE_2:
	    	colors = new int[Constants.getColorPalette().length];
	    	for (int i = 0; i < 12; i++) {
	    		colors[index++] = Color.parseColor(Constants.getColorPalette()[i]);
	    	}
	    	break;
	    case TYPE_3:
	    	break;
	    case TYPE_4:
	    	break;
	    case TYPE_5:
	    	colors = new int[Constants.getColorPalette().length / 2];
	    	for (int i = 0; i < 6; i++) {
	    		colors[index++] = Color.parseColor(Constants.getColorPalette()[i]);
	    	}
	    	break;
	    case TYPE_6:
	    	colors = new int[Constants.getColorPalette().length / 2];
	    	for (int i = 6; i < 12; i++) {
	    		colors[index++] = Color.parseColor(Constants.getColorPalette()[i]);
	    	}
	    	break;
		}		
		return colors;
	}
	
	/**
	 * Marks as selected only the child whose tag equals selectedIndex and clears the rest. Every
	 * direct child must be a tagged CircleColorView.
	 */
	private void setSelection(ViewGroup parent) {
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			CircleColorView ccv = (CircleColorView) parent.getChildAt(i);
			int index = (Integer) ccv.getTag();
			if (selectedIndex == index) {
				ccv.setSelected(true);
			} else {
				ccv.setSelected(false);
			}
		}
	}
	
	public int getSelectedColor() {
		// Reads the palette entry at selectedIndex, so it returns the first color until a
		// selection is made.
		return Color.parseColor(Constants.getColorPalette()[selectedIndex]);
	}
	
	public void setOnColorSelectionListener(OnValueChangedListener listener) {
		colorSelectionListener = listener;
	}

	public void setSelectedColor(int color) {
		// Looks for an exact ARGB match among the first twelve entries; with no match,
		// selectedIndex keeps its old value. The rows are refreshed to match the layout: TYPE_3
		// holds its circles directly, TYPE_2, TYPE_5 and TYPE_6 hold them in child 0, and the
		// other types use children 0 and 1, as TYPE_1's two rows do.
		for (int i = 0; i < 12; i++) {
			DebugLog.e();
			int c = Color.parseColor(Constants.getColorPalette()[i]);
			DebugLog.e();
			if (color ==  c) {
				selectedIndex = i;
			}
			new StringBuilder("selected Index=").append(selectedIndex);
			DebugLog.e();
			if (paletteType == PaletteType.TYPE_3) {
				setSelection(this);
			} else if (paletteType == PaletteType.TYPE_5 || paletteType == PaletteType.TYPE_6 || paletteType == PaletteType.TYPE_2) {
				setSelection((ViewGroup)getChildAt(0));
			} else {
				setSelection((ViewGroup)getChildAt(0));
				setSelection((ViewGroup)getChildAt(1));
			}
		}
	}

	public enum PaletteType {
		
		TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_5, TYPE_6;

	}

}
