package com.rendavan.annotate;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.Quad;
import com.rendavan.annotation.Vec2;
import com.rendavan.annotation.Vec4;
import com.rendavan.iannotate.DrawingPointF;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.Date;

public class AnnotationCreator
{

    private static final String TAG = AnnotationCreator.class.getSimpleName();

    public Document store;
    public Context context;

    public AnnotationCreator(Context context, Document store) {
        this.context = context;
        this.store = store;
    }

    /**
     * Converts an android color (integer) to an iAnnotate Quad color (red, green, blue, alpha
     * floats from 0 to 1.0).
     * @param color the android color, including alpha
     * @param alpha 0-255 alpha value
     */
    public static Quad toColor(int color, int alpha)
    {
        // RRGGBB with alha
        return new Quad(
                (float) (((color >> 16) & 0xFF) / 255.0),
                (float) (((color >> 8) & 0xFF) / 255.0),
                (float) ((color & 0xFF) / 255.0),
                (alpha / 255.0));
    }

    /**
     * Expands a rectangle so that it contains the given point.
     */
    public static void expandRect(RectF rect, PointF dot)
    {
        // Each edge only moves outward, so a point already inside leaves the rect unchanged.
        float dotX = dot.x;
        float dotY = dot.y;

        if (dotX < rect.left)
        {
            rect.left = dotX;
        }
        if (dotY < rect.top)
        {
            rect.top = dotY;
        }

        if (dotX > rect.right)
        {
            rect.right = dotX;
        }
        if (dotY > rect.bottom)
        {
            rect.bottom = dotY;
        }
    }

    /**
     * Create a new annotation, and add it to the database.
     * Lines get a rectangle padded by the stroke width and their two end points.
     * @param type the type of annotation
     * @param page the page that line points are based
     * @param points the point array
     */
    public final Annotation2 createAnnotation(Annotation.Type type, int page, DrawingPointF[] points, int color, int strokeWidth, int alpha, PointF scale, int annotationCount)
    {
        Quad androidColor = toColor(color, alpha);
        float scaleX = scale.x;
        float scaleY = scale.y;
        String userEmail = IAnnotateUtils.getUserEmail(context);
        // Only points[0] and points[1] are read; fewer than two points throws
        // ArrayIndexOutOfBoundsException.
        double minX = Math.min(points[0].x, points[1].x);
        double minY = Math.min(points[0].y, points[1].y);
        double maxX = Math.max(points[0].x, points[1].x);
        double maxY = Math.max(points[0].y, points[1].y);
        double width = maxX - minX;
        double height = maxY - minY;
        // Stored as (x, y, width, height) divided by scale: points (10,20) and (110,70) at scale 2
        // give (5, 10, 50, 25).
        Vec4 rect = new Vec4(minX / scaleX, minY / scaleY, width / scaleX, height / scaleY);
        int pad = strokeWidth;
        new StringBuilder("##Export adding Rect ").append(rect.x).append(",").append(rect.y).append(",").append(rect.z).append(",").append(rect.w);
        DebugLog.debug();
        if (type == Annotation.Type.LINE)
        {
            // Padding is applied before scaling: with pad 4, (10, 20, 100, 50) becomes (6, 16,
            // 108, 58), then each value is divided by scale.
            rect = new Vec4((minX - pad) / scaleX, (minY - pad) / scaleY, (width + 2 * pad) / scaleX, (height + 2 * pad) / scaleY);
        }
        // typeToName returns null for any type it does not list.
        Annotation2 newAnnotation = new Annotation2(AnnotationConverter.typeToName(type),
                androidColor, page, rect, userEmail, new Date());
        if (type == Annotation.Type.LINE)
        {
            newAnnotation.setLinePoint1(new Vec2(points[0].x / scaleX, points[0].y / scaleY));
            newAnnotation.setLinePoint2(new Vec2(points[1].x / scaleX, points[1].y / scaleY));
        }

        // Integer division: a stroke width of 5 gives a pen width of 2.
        newAnnotation.setPenWidth(strokeWidth / 2);

        // The tag has the same "page_<page>_index_<n>" form that AnnotationConverter.toAnnotation
        // builds, e.g. "page_3_index_0".
        Annotation2 ia4Annotation = store.createAnnotation(newAnnotation, "page_" + page + "_index_" + annotationCount);
        return ia4Annotation;
    }


}
