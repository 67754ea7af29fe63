package com.rendavan.iannotate.mupdf;

import android.graphics.RectF;

/**
 * A link area on a page. The kind (internal, external, remote) is found by acceptVisitor.
 */
public class LinkInfo {
	final public RectF rect;

	/**
	 * The visitor callers write as LinkInfo.Visitor; it is the same as LinkInfoVisitor.
	 */
	public static abstract class Visitor extends LinkInfoVisitor {
	}

	public LinkInfo(float l, float t, float r, float b) {
		rect = new RectF(l, t, r, b);
	}

	public void acceptVisitor(LinkInfoVisitor visitor) {
	}
}
