/*
 * Supplies the parent's screen offset and maps a point into a scaled coordinate space.
 */
package com.rendavan.iannotate.view;

import android.graphics.PointF;

public interface ParentPointProvider 
{
	PointF getParentPosition();

	PointF getScaledPoint(PointF pointF);
}
