/*
 * Outline entry with fixed level, title and page, plus x and y coordinates that can be changed
 * after construction.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.util.DebugLog;

public class OutlineItem {

	private static final String TAG = OutlineItem.class.getSimpleName();
	public final int level;
	public final String title;
	public final int page;
	public float outlineX;
	public float outlineY;

	/**
	 * Package-private, so only code in this package can create items.
	 */
	OutlineItem(int _level, String _title, int _page, float x, float y) {
		level = _level;
		title = _title;
		page = _page;
		outlineX = x;
		outlineY = y;
		new StringBuilder("title=").append(title).append("x ").append(x).append(" y=").append(y);
		DebugLog.e();
	}
}
