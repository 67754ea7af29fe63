package com.rendavan.resources;

import com.rendavan.android.iannotate.R;

/**
 * The custom XML attribute sets of the app's views, as declared in res/values/attrs.xml.
 * Index 0 of the text views is the font weight (2 is bold); IAStyleEditerView reads its palette
 * type and orientation at 0 and 1; ColorPalatte reads compact mode at 0.
 */
public final class StyleAttrs {
    public static final int[] MontserratTextView = R.styleable.MontserratTextView;
    public static final int[] SourceSansProTextView = R.styleable.SourceSansProTextView;
    public static final int[] IAStyleEditerView = R.styleable.IAStyleEditerView;
    public static final int[] ColorPalatte = R.styleable.ColorPalatte;

    private StyleAttrs() {
    }
}
