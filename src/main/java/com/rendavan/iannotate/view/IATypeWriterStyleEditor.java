/*
 * A style editor that applies the orientation attribute. The palette comes first; in vertical mode
 * a one-pixel black divider with 10-pixel margins follows. The font-size view and alignment
 * selector share a horizontal row at the end.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;

public class IATypeWriterStyleEditor extends IAStyleEditerView {

	public IATypeWriterStyleEditor(Context context, AttributeSet attrs) {
	    super(context, attrs);
    }
	
	@Override
	protected final void layoutViews() {
		// This runs from the superclass constructor, so only values the superclass has already
		// set, such as orientation and the child views, are ready here.
		this.setOrientation(orientation);
		addView(colorPalette);
		if (orientation == VERTICAL) {
			LinearLayout divider = new LinearLayout(this.getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(10, 10, 10, 10);
			divider.setLayoutParams(lp);
			divider.setBackgroundColor(Color.BLACK);
			addView(divider);
		}
		getResources().getDimension(R.dimen.option_text_width);
		LinearLayout row1 = new LinearLayout(this.getContext());
		row1.setOrientation(HORIZONTAL);
		// The size view and alignment selector get their own row so they stay side by side even
		// when the outer layout is vertical.
		row1.addView(fontSizeView);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.setMargins(10, 0, 10, 0);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		fontSizeView.setLayoutParams(lp1);
		row1.addView(alignmentView);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(10, 0, 10, 0);
		lp2.gravity = Gravity.CENTER_VERTICAL;
		alignmentView.setLayoutParams(lp2);
		addView(row1);
	}
	
}
