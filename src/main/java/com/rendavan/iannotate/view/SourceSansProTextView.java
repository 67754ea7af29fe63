/*
 * TextView that loads a Source Sans Pro font from assets, picking the bold file when styled
 * attribute index 0 is 2 and the regular file otherwise. The font is applied from the two-argument
 * constructor, except in the layout editor, and again whenever a text appearance is set; the
 * one-argument constructor applies none.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SourceSansProTextView extends TextView {

	private static final String TAG = SourceSansProTextView.class.getSimpleName();

	private Typeface typeface;

	public SourceSansProTextView(Context context) {
		super(context, null);
	}

	public SourceSansProTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {

			TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
					com.rendavan.resources.StyleAttrs.SourceSansProTextView, 0, 0);

			applyFont(a);
		}
	}

	/**
	 * Recycles the TypedArray it is given, so callers must not touch it afterwards.
	 */
	private void applyFont(TypedArray attrs) {

		String fontFileName;
		try {
			int fontStyle = attrs.getInt(0, 1);
			
			switch (fontStyle) {
			case 2:
				fontFileName = "font/source-sans-pro.bold.ttf";
				break;
			default:
				fontFileName = "font/source-sans-pro.regular.ttf";
				break;
			}
		} finally {
			attrs.recycle();
		}
			
		// use the specified font from assets
		typeface = Typeface.createFromAsset(getContext().getAssets(), fontFileName);
		setTypeface(typeface);
	}

	/**
	 * Reapplies the font after the base call, since a text appearance can set its own typeface and
	 * would otherwise replace this one.
	 */
	@Override
	public void setTextAppearance(Context context, int resId) {
		super.setTextAppearance(context, resId);

		TypedArray a = context.getTheme().obtainStyledAttributes(resId,
				com.rendavan.resources.StyleAttrs.SourceSansProTextView);
		applyFont(a);

	}

}
