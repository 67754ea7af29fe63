/*
 * A Button that applies a Montserrat font from assets when built from XML and each time a text
 * appearance is set. applyFont reads the first MontserratTextView attribute, where 2 selects Bold
 * and any other value Regular.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.resources.StyleAttrs;

public class MontserratButtonView extends Button {
	
	private static final String TAG = MontserratButtonView.class.getSimpleName();

	private Typeface typeface;

	public MontserratButtonView(Context context) {
		// A button created from code gets no font until setTextAppearance is called.
		super(context, null);
	}

	public MontserratButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			applyFont(context.getTheme().obtainStyledAttributes(attrs,
					StyleAttrs.MontserratTextView, 0, 0));
		}
	}

	/**
	 * Recycles the array it is given, so callers must not reuse it. A missing attribute defaults
	 * to 1, which selects Regular.
	 */
	private void applyFont(TypedArray a) {
		String typefacePath = "font/Montserrat-Regular.ttf";
		try {
			int brushType = a.getInt(0, 1);
			typefacePath = brushType == 2 ? "font/Montserrat-Bold.ttf"
					: "font/Montserrat-Regular.ttf";
		} finally {
			a.recycle();
		}
		DebugLog.b();
		typeface = Typeface.createFromAsset(getContext().getAssets(),
				typefacePath);
		setTypeface(typeface);
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		// Reapplies the font after the appearance is set, reading the attribute from that style
		// resource instead of from the layout attributes.
		applyFont(context.getTheme().obtainStyledAttributes(resid,
				StyleAttrs.MontserratTextView));
	}

}
