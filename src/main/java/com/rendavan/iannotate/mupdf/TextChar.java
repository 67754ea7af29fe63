package com.rendavan.iannotate.mupdf;

import android.graphics.RectF;

/**
 * One character of page text: its box in page points and the character itself. The native
 * text() call fills arrays of these.
 */
public class TextChar extends RectF {
	public char c;

	public TextChar(float x0, float y0, float x1, float y1, char _c) {
		super(x0, y0, x1, y1);
		c = _c;
	}
}
