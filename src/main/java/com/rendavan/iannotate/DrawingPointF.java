/*
 * Point with pen type, width and color stored alongside its x and y.
 */
package com.rendavan.iannotate;

import android.graphics.PointF;

public class DrawingPointF extends PointF {

    public DrawingPointF(final float x, final float y) {
        super(x, y);
    }

    public int penType;
    public int penWidth;
    public int penColor;
}
