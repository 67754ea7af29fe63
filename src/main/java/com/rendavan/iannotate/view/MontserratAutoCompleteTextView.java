/*
 * An AutoCompleteTextView that loads a Montserrat font from assets when inflated from XML. The
 * first MontserratTextView attribute selects Bold when it is 2 and Regular otherwise, defaulting
 * to 1. The one-argument constructor sets no font.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.rendavan.resources.StyleAttrs;

public class MontserratAutoCompleteTextView extends AutoCompleteTextView {


	private Typeface typeface;

	public MontserratAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Asset loading is skipped in the layout editor's edit mode.
		if (!isInEditMode()) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
					StyleAttrs.MontserratTextView , 0, 0);
			String typefacePath = "font/Montserrat-Regular.ttf";
			try {
				int brushType = a.getInt(0,
						1);
				typefacePath = "font/Montserrat-Regular.ttf";
				if (brushType == 2) {
					typefacePath = "font/Montserrat-Bold.ttf";
				}
			} finally {
				// Recycled in finally, so the TypedArray is released even if reading it throws.
				a.recycle();
			}

			typeface = Typeface.createFromAsset(getContext().getAssets(),
					typefacePath);
			setTypeface(typeface);
		}
	}

	public MontserratAutoCompleteTextView(Context context ) {
		super(context );
	}

}
