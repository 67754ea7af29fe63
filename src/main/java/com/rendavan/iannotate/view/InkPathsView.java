/*
 * Draws the ink strokes held by a ZoomInkView over the magnified page bitmap. Each stroke is a
 * list of DrawingPointF, and its first point supplies the paint color, alpha and width, scaled by
 * the owner's scaleX and zoomScale. Every stroke is redrawn on each onDraw. The owner invalidates
 * this view when it adds a point or when the magnifier rect moves while strokes exist.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.rendavan.iannotate.DrawingPointF;

import java.util.ArrayList;
import java.util.Iterator;

final class InkPathsView extends View {
    final ZoomInkView owner;
    /**
     * This one Paint is shared by all strokes, so every stroke sets its own color, alpha and width
     * before it is drawn.
     */
    final Paint paint;

    InkPathsView(ZoomInkView owner, Context context, Paint paint) {
        super(context);
        this.owner = owner;
        this.paint = paint;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != owner.strokes) {
            canvas.drawColor(0);
            Path path = new Path();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.FILL);
            // The owner builds the stroke list without generics, hence the casts.
            for (Iterator it = owner.strokes.iterator(); it.hasNext();) {
                ArrayList arc = (ArrayList) it.next();
                if (arc.size() > 0) {
                    DrawingPointF pt = (DrawingPointF) arc.get(0);
                    // The color comes from the point's penType field and the alpha from its
                    // penColor field, as the owner sets them.
                    paint.setColor(pt.penType);
                    paint.setAlpha(pt.penColor);
                    // Adjust the stroke width based on the magnification/zoom level
                    paint.setStrokeWidth(pt.penWidth * owner.scaleX * owner.zoomScale);
                }
                // Consecutive points are joined with quadratic curves that end at midpoints, which
                // smooths the line. Example: (0,0),(10,0),(20,10) gives moveTo(0,0),
                // quadTo(0,0,5,0), quadTo(10,0,15,5), then lineTo(20,10) to reach the last point.
                if (arc.size() >= 2) {
                    Iterator iit = arc.iterator();
                    DrawingPointF point = (DrawingPointF) iit.next();
                    float mX = point.x;
                    float mY = point.y;
                    path.moveTo(mX, mY);
                    while (iit.hasNext()) {
                        point = (DrawingPointF) iit.next();
                        float x = point.x;
                        float y = point.y;
                        path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                        mX = x;
                        mY = y;
                    }
                    path.lineTo(mX, mY);
                } else {
                    // A stroke with a single point becomes a dot. With penWidth 6, scaleX 2 and
                    // zoomScale 1, the circle has radius 2 and is stroked 4 wide, so it covers a
                    // disc of radius 4.
                    DrawingPointF pt = (DrawingPointF) arc.get(0);
                    // Adjust the stroke width and scale based on zoom level
                    paint.setStrokeWidth(pt.penWidth * owner.scaleX / 3 * owner.zoomScale);
                    path.addCircle(pt.x, pt.y, pt.penWidth * owner.scaleX / 6 * owner.zoomScale, Path.Direction.CW);
                }
                paint.setStyle(Paint.Style.STROKE);
                // Offset the path by the magnifier rect origin so it is drawn
                // relative to the top left corner of this view.
                path.offset(-owner.magnifierRect.left, -owner.magnifierRect.top);
                canvas.drawPath(path, paint);
                // A fresh Path per stroke keeps each stroke's own paint settings separate.
                path = new Path();
            }
        }
    }
}
