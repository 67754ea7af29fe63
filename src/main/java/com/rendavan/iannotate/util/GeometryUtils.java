/*
 * Tests whether a point lies in a rectangle with every edge inclusive, so a point exactly on the
 * right or bottom edge counts, unlike RectF.contains.
 */
package com.rendavan.iannotate.util;

import android.graphics.PointF;
import android.graphics.RectF;

public final class GeometryUtils {

	public static boolean containsPoint(RectF hitRect, PointF point) {

		if (hitRect.left <= point.x && point.x <= hitRect.right
				&& hitRect.top <= point.y && point.y <= hitRect.bottom) {
			return true;
		}

		return false;

	}
}
