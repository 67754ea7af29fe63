/*
 * Holds a polyline as two point lists: the source PointF array and a DrawingPointF copy used for
 * drawing. applyDimesion rescales the source between two page sizes and rebuilds the copy.
 * applyScale and removeScale move only the copy into and out of a view's scaled, offset space, and
 * getPoints flattens the copy into x,y pairs.
 */
package com.rendavan.iannotate.mupdf;

import android.graphics.PointF;
import android.graphics.RectF;

import com.rendavan.iannotate.DrawingPointF;
import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;

public class PathArray extends RectF
{
    private static final String TAG;
    float boundX;
    float boundY;
    PointF[] obj;
    public ArrayList<DrawingPointF> pointArray;
    float scaleX;
    float scaleY;
    
    static {
        TAG = PathArray.class.getSimpleName();
    }
    
    /**
     * The argument must be a PointF[] or null. The PointF array itself is kept, and the copy is
     * built only for a non-empty array, so with null or empty input pointArray stays null and the
     * methods that use pointArray cannot be called.
     */
    public PathArray(final Object obj) {
        super();
        final PointF[] array = (PointF[])obj;
        this.obj = array;
        if (array != null && array.length > 0) {
            this.pointArray = new ArrayList();
            for (int i = 0; i < array.length; ++i) {
                final PointF pointF = array[i];
                this.pointArray.add(new DrawingPointF(pointF.x, pointF.y));
            }
        }
    }
    
    /**
     * Changes the source points in place; for example, x 25 going from width 100 to width 200
     * becomes 50. It then rebuilds pointArray, which discards any applyScale still in effect. A
     * zero from-size gives infinite or NaN coordinates, because this is float division.
     */
    public void applyDimesion(final int fromWidth, final int fromHeight, final int toWidth, final int toHeight) {
        if (this.obj != null && this.obj.length > 0) {
            for (int i = 0; i < this.obj.length; ++i) {
                final PointF pointF = this.obj[i];
                pointF.x = pointF.x / fromWidth * toWidth;
                pointF.y = pointF.y / fromHeight * toHeight;
            }
            this.pointArray = new ArrayList();
            for (int i = 0; i < this.obj.length; ++i) {
                final PointF pointF = this.obj[i];
                this.pointArray.add(new DrawingPointF(pointF.x, pointF.y));
            }
        }
    }
    
    /**
     * Maps each drawing point to x*scaleX - boundX; for example, x 10 with scale 2 and bound 4
     * gives 16. The source array is left unchanged.
     */
    public void applyScale(final float scaleX, final float scaleY, final float boundX, final float boundY) {
        for (DrawingPointF drawingPointF : (ArrayList<DrawingPointF>) this.pointArray) {
            drawingPointF.x = drawingPointF.x * scaleX - boundX;
            drawingPointF.y = drawingPointF.y * scaleY - boundY;
        }
        new StringBuilder("##Render apply scale x ").append(scaleX).append(" y ").append(scaleY).append(" Bound x ").append(boundX).append(" Y ").append(boundY);
        DebugLog.log();
    }
    
    public PointF[] getObject() {
        return this.obj;
    }
    
    /**
     * Returns 2n floats laid out as x0, y0, x1, y1 and so on, in list order.
     */
    public float[] getPoints() {
        float[] array = new float[this.pointArray.size() * 2];
        int index = 0;
        for (DrawingPointF point : (ArrayList<DrawingPointF>) this.pointArray) {
            array[index++] = point.x;
            array[index++] = point.y;
        }
        return array;
    }
    
    /**
     * Inverse of applyScale when given the same arguments: 16/2 + 4/2 turns the 16 above back into
     * 10.
     */
    public void removeScale(final float scaleX, final float scaleY, final float boundX, final float boundY) {
        for (DrawingPointF drawingPointF : (ArrayList<DrawingPointF>) this.pointArray) {
            drawingPointF.x = drawingPointF.x / scaleX + boundX / scaleX;
            drawingPointF.y = drawingPointF.y / scaleY + boundY / scaleY;
        }
    }
}
