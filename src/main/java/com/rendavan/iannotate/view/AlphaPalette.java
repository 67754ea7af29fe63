/*
 * Row of opacity swatches, one per step, each wrapped in its own LinearLayout and tagged with its
 * 1-based step number. Both the click handler and setSelectedAlpha change selectedStep, but only
 * the click path notifies the OnAlphaChangedListener. Every helper that walks the children assumes
 * each child is a layout whose first child is an AlphaPaletteView.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class AlphaPalette extends LinearLayout {

	private int color;
	int selectedStep;
	int steps = 5;
	OnAlphaChangedListener listener = null;
	private View.OnClickListener clickListener = new AlphaClickListener(this);
	
	private void buildSwatches() {
        
        // add steps
        LinearLayout.LayoutParams params = null;
        for (int i = 1; i <= steps; i++) {
            LinearLayout layout = new LinearLayout(getContext());
            this.addView(layout);
            
            // need to set uniform weight
            params = (LayoutParams) layout.getLayoutParams();
            // Every wrapper gets the same value, so the swatches split the row's width evenly.
            params.weight = 2;
            
            // Swatch alpha is 255/steps*i in integer math. With 5 steps the swatches get 51, 102,
            // 153, 204 and 255.
            AlphaPaletteView swatch = new AlphaPaletteView(getContext(), color, (int)(255/steps*i));
            layout.addView(swatch);
            
            swatch.setOnClickListener(clickListener);
            swatch.setTag(Integer.valueOf(i));
            
            // set selected if needed
            if (i == selectedStep) {
                swatch.setSelected(true);
            }
            
        }
        
        
    }

	/**
	 * This is static so that AlphaClickListener can call it. It deselects every swatch but leaves
	 * selectedStep as it was.
	 */
	static void clearSelection(ViewGroup group) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            LinearLayout layout = (LinearLayout) group.getChildAt(i);
            AlphaPaletteView circle = (AlphaPaletteView) layout.getChildAt(0);
            circle.setSelected(false);
        }
    }
	
	private void setSelection(ViewGroup group) {
        // find the selected view from index and set it selected
        // otherwise, set other views not selected
        int count = group.getChildCount();
        for (int i = 0; i< count; i++) {
            LinearLayout layout = (LinearLayout) group.getChildAt(i);
            AlphaPaletteView circle = (AlphaPaletteView) layout.getChildAt(0);
            circle.setSelected(false);
            
            // Tags and selectedStep are 1-based, while child indexes start at 0, hence i + 1.
            if ((selectedStep) == (i + 1)) {
                circle.setSelected(true);
            } else {
                circle.setSelected(false);
            }
            
        }
        
    }

	public AlphaPalette(Context context, int color) {
		super(context);
		this.color = color;
		// The palette starts on the last step, the fully opaque swatch. selectedStep is set before
		// buildSwatches reads it.
		selectedStep = steps;
		buildSwatches();
	}
	
	/**
	 * This only recolors the existing swatches. The color field that buildSwatches used keeps its
	 * constructor value.
	 */
	public final void setColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) getChildAt(i);
            AlphaPaletteView circle = (AlphaPaletteView) layout.getChildAt(0);
            circle.setCircleColor(color);
        }
    }

	public final void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
		this.listener = listener;
	}
	
	public final void setSelectedAlpha(int alpha) {
        // Alpha is mapped back to a step by truncation. For example, 153*5/255 = 3, but 150 gives
        // 2. An alpha of 0 gives step 0, which matches no swatch, so all swatches end up
        // unselected.
        selectedStep = (int)(alpha  * steps/255);
        setSelection(this);
    }

}
