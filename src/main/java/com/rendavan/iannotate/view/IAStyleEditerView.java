/*
 * A white horizontal toolbar that holds a color palette, a font-size option view and an alignment
 * selector, each wired to a listener object built with this view. The constructor reads the
 * palette type and orientation from XML attributes. initViews then creates the children and calls
 * layoutViews, which subclasses override to arrange them. The setters forward color, size and
 * alignment to the children, and propertyChangeListener holds the host's StylePropertyListener.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rendavan.iannotate.model.FontTables;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.view.IAColorPalette.PaletteType;
import com.rendavan.resources.StyleAttrs;

public class IAStyleEditerView extends LinearLayout {
	
	PaletteType paletteType = PaletteType.TYPE_1;
	
	/**
	 * Read from XML, but the base layoutViews always uses HORIZONTAL; a subclass can apply this
	 * value.
	 */
	int orientation = HORIZONTAL;
	
	StylePropertyListener propertyChangeListener = null;
	
	OnValueChangedListener colorListener = new ColorSelectListener(this);
	
	ValueChangeListener optionListener = new FontTypeListener(this);
	
	ValueChangeListener fontSizeListener = new FontSizeListener(this);
	
	//CallBacks
	OnAlignmentChangedListener alignmentListener = new AlignmentListener(this);
	
	IAColorPalette colorPalette;
	
	IAOptionView fontSizeView;
	AlignmentSelector alignmentView;
	
	public IAStyleEditerView(Context context, AttributeSet attrs) {
	    this(context, attrs, PaletteType.TYPE_1);
	}
	
	public IAStyleEditerView(Context context, PaletteType pType) {
		this(context, null, pType);
	}
	
	public IAStyleEditerView(Context context, AttributeSet attrs, PaletteType pType) {
	    super(context, attrs);
	    paletteType = pType;
    	TypedArray a = context.obtainStyledAttributes(attrs,
				StyleAttrs.IAStyleEditerView);
		int cCount = a.getIndexCount();
		for (int i = 0; i < cCount; i++) {
			int attr = a.getIndex(i);
			// Attribute index 0 is a PaletteType ordinal, so 4 selects TYPE_5; values outside 0–5
			// throw ArrayIndexOutOfBoundsException. Index 1 is the LinearLayout orientation
			// constant.
			switch (attr) {
			case 0:
				int index = a.getInteger(attr, 0);
				paletteType = PaletteType.values()[index];
				break;
			case 1:
				orientation = a.getInteger(attr, 0);
				break;
			default:
				break;
			}
		}
		// Recycled before initViews, which needs only the two values already parsed.
		a.recycle();
    	// This runs inside the constructor chain, so a subclass's layoutViews override runs before
    	// that subclass's own field initializers and constructor body.
    	initViews();
    	setBackgroundColor(Color.WHITE);
	}
	
	private void initViews() {
		colorPalette = new IAColorPalette(this.getContext(), paletteType);
		colorPalette.setOnColorSelectionListener(colorListener);
		
		fontSizeView = new IAOptionView(this.getContext());
		fontSizeView.setOptions(FontTables.getFontSizes());
		fontSizeView.setOnOptionChangedListener(fontSizeListener);
		
		// The starting label comes from the stored TypeWriter_Font_size preference, or 22 when it
		// is unset.
		int fSize = AppPreferences.getInstance(getContext()).getIntOrDefault("TypeWriter_Font_size", 22);
		fontSizeView.setText(String.valueOf(fSize));
		
		alignmentView = new AlignmentSelector(this.getContext());
		alignmentView.setOnAlignmentChangedListener(alignmentListener);
		
		layoutViews();
	}
	
	/**
	 * Layout all the views
	 */
	protected void layoutViews() {
		this.setOrientation(HORIZONTAL);
		addView(colorPalette);
		addView(fontSizeView);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		lp1.setMargins(10, 0, 10, 0);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		fontSizeView.setLayoutParams(lp1);
		addView(alignmentView);
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(10, 0, 10, 0);
		lp2.gravity = Gravity.CENTER_VERTICAL;
		alignmentView.setLayoutParams(lp2);
		
	}
	
	/**
	 * Each setter ignores calls made before initViews has created the matching child.
	 */
	public void setAlignment(int alignment) {
		if (alignmentView != null) {
			alignmentView.setAlignment(alignment);
		}
	}
	
	public void setColor(int c) {
		if (colorPalette != null) {
			colorPalette.setSelectedColor(c);
		}
	}
	
	public void setFontSize(String size) {
		if (fontSizeView != null) {
			fontSizeView.setText(size);
		}
	}
	
	public void setOnStylePropertyChangeListener(StylePropertyListener l) {
		propertyChangeListener = l;
	}

	/**
	 * The listener hosts implement to hear style changes; a StylePropertyListener.
	 */
	public interface OnStylePropertyChangeListener extends StylePropertyListener {
	}

	public enum Style {
		
		Color, Thickness, Alpha, FontType, FontSize, Alignment;

	}

}
