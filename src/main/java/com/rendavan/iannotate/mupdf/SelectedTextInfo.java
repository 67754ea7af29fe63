/*
 * Holds the state of a text selection on one page: the selected text, its rectangle, both handle
 * positions and a visibility mode starting as MODE_NONE.
 */
package com.rendavan.iannotate.mupdf;

import android.graphics.PointF;
import android.graphics.RectF;

import com.rendavan.iannotate.model.PageText;

public class SelectedTextInfo {
	public int pageVisible;
	public int pageNumber;
	public PageText selectedText;
	public static final int MODE_NONE = 1;
	public static final int MODE_VISIBLE = 2;
	public static final int MODE_HIDDEN = 3;
	
	public PointF leftHandlePos;
	public PointF rightHandlePos;
	public RectF selectedRect;
	public SelectedTextInfo() {
		this.pageVisible = MODE_NONE;
	}
}
