/*
 * Turns drawing input (ink strokes, two-corner shapes, notes, free text and markup quad points)
 * into Annotation objects and registers each one with the shared Session. Each annotation gets a
 * color with components from 0 to 1, an author from Utils.getAuthor, the current date and a local
 * tag of the form "page_N_index_M". Point-based inputs are divided by the page width and height.
 * The private helpers build bounding rectangles with includePointsInRect, which grows a RectF one
 * point at a time. Each public add method returns whatever session.addAnnotationWithLocalTag
 * returns.
 */
package com.rendavan.annotationbridge;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.rendavan.ia4.Annotation;
import com.rendavan.ia4.Session;
import com.rendavan.iannotate.DrawingPointF;
import com.rendavan.iannotate.mupdf.Annotation.Type;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnnotateCore {

    /**
     * Used only to look up the author name for new annotations.
     */
    Context mContext;
    /**
     * Every add method hands its annotation to this session.
     */
    Session session;
    private static final String TAG = AnnotateCore.class.getSimpleName();
    public AnnotateCore(Context context, Session session) {
        mContext = context;
        this.session = session;
    }

    /**
     * arcs must contain at least one stroke that has at least one point, because getPathList seeds
     * its bounds from arcs[0][0]. The rect is filled in by getPathList as an output parameter.
     */
    public Annotation addInkAnnotation(PointF[][] arcs, int color, int thickness, int alpha, int pageNo, PointF pageSize, int index) {
        float pageW = pageSize.x;
        float pageH = pageSize.y;

        String author = Utils.getAuthor(mContext);
        Annotation.Color annotColor = AnnotateCore.getColor(color, alpha);

        // These zeros are placeholders; getPathList overwrites all four fields.
        Annotation.Rect rect = new Annotation.Rect(0, 0, 0, 0);
        List<List<Annotation.Point>> drawingPaths = getPathList(arcs, pageW, pageH, rect);

        AppLog.i(TAG, "AddAnnot rect " + rect.x + " , " + rect.y + ", " + rect.width + " ," + rect.height );
        AppLog.i(TAG, "AddAnnot alpha " + alpha);

        // For example, pageNo 3 and index 7 give the tag "page_3_index_7".
        StringBuilder localID = new StringBuilder()
                .append("page_")
                .append(pageNo)
                .append("_index_")
                .append(index);

        Annotation inkAnnotation = new Annotation("ink", annotColor, pageNo,
                rect , author, new Date());
        // Integer division halves the width and drops any remainder, so thickness 5 becomes pen
        // width 2.
        inkAnnotation.setPenWidth(thickness/2);
        inkAnnotation.setPaths(drawingPaths);
        Annotation annot = session.addAnnotationWithLocalTag(inkAnnotation, localID.toString());
        return annot;
    }

    public Annotation addShapeAnnotation(Type annotType , int pageNo, DrawingPointF[] cornerPoints,
                                         int color, int thickness, int alpha, PointF pageSize, int index) {

        Annotation.Color annotColor = AnnotateCore.getColor(color, alpha);

        float pageW = pageSize.x;
        float pageH = pageSize.y;
        String author = Utils.getAuthor(mContext);

        // Taking the min and max makes the box the same whichever way the user dragged. Corners
        // (100,50) and (40,80) give x=40, y=50, width=60, height=30. cornerPoints needs at least
        // two entries.
        double x = Math.min(cornerPoints[0].x, cornerPoints[1].x);
        double y = Math.min(cornerPoints[0].y, cornerPoints[1].y);
        double width = Math.max(cornerPoints[0].x, cornerPoints[1].x) - x;
        double height = Math.max(cornerPoints[0].y, cornerPoints[1].y) - y;

        Annotation.Rect rect = new Annotation.Rect(x/pageW, y/pageH, width/pageW,
                height/pageH);

        AppLog.i(TAG, "##Export adding Rect " + rect.x + "," + rect.y + "," +
                rect.width + "," + rect.height);

        int lineThickness = thickness;
        // For lines the box grows by the thickness on every side so the stroke stays inside it,
        // and it replaces the rect built above. With thickness 4 on a 400-wide page, x moves left
        // by 0.01 and width grows by 0.02.
        if (annotType == Type.LINE) {
            rect = new Annotation.Rect((x-lineThickness)/pageW, (y-lineThickness)/pageH,
                    (width+2*lineThickness)/pageW, (height+2*lineThickness)/pageH);
        }

        StringBuilder localID = new StringBuilder()
                .append("page_")
                .append(pageNo)
                .append("_index_")
                .append(index);

        Annotation shapeAnnotation = new Annotation(AnnotationParser.getAnnotationType(annotType), annotColor, pageNo,
                rect, author, new Date());
        if(annotType == Type.LINE) {
            // Unlike the rect, the arrow ends keep the drag order: cornerPoints[0] is the start
            // and cornerPoints[1] is the end.
            shapeAnnotation.setArrowStart(new Annotation.Point(cornerPoints[0].x/pageW, cornerPoints[0].y/pageH));
            shapeAnnotation.setArrowEnd(new Annotation.Point(cornerPoints[1].x/pageW, cornerPoints[1].y/pageH));
        }
        shapeAnnotation.setPenWidth(thickness/2);
        Annotation annot = session.addAnnotationWithLocalTag(shapeAnnotation, localID.toString());
        return annot;
    }

    /**
     * The rect is used as given, with no division by page size. Alpha is fixed at 255, which gives
     * an opacity of 1.0.
     */
    public Annotation addTextAnnotation(Annotation.Rect rect, String text, int color, int pageNo, int index) {


        AppLog.d(TAG, "***Note Text " + text);
        Annotation.Color annotColor = AnnotateCore.getColor((int) color, 255);

        String author = Utils.getAuthor(mContext);
        StringBuilder localID = new StringBuilder()
                .append("page_")
                .append(pageNo)
                .append("_index_")
                .append(index);

        Annotation textAnnot = new Annotation("note", annotColor,
                pageNo, rect, author, new Date());
        textAnnot.setContents(text);
        Annotation annot = session.addAnnotationWithLocalTag(textAnnot, localID.toString());
        return annot;
    }

    /**
     * The rect is used as given. The local tag is built from the index argument.
     */
    public Annotation addFreeTextAnnotation(String freeText, int pageNo, int color, int size, Annotation.Rect rect, int alpha, int index) {
        Annotation.Color annotColor = AnnotateCore.getColor(color, alpha);
        String author = Utils.getAuthor(mContext);

        Annotation freeTextAnnot = new Annotation(AnnotationParser.
                getAnnotationType(Type.FREETEXT), annotColor, pageNo, rect, author, new Date());

        freeTextAnnot.setFontSize(size);
        freeTextAnnot.setContents(freeText);

        AppLog.d(TAG, "localtag: page_" + pageNo + "_index_" + session.annotations().size());
        Annotation annot = session.addAnnotationWithLocalTag(freeTextAnnot, "page_" + pageNo + "_index_" + index);
        AppLog.d(TAG, "session.annotations: " + session.annotations().size());
        return annot;
    }

    /**
     * The rect is the plain bounding box of the quad points, with no padding.
     */
    public Annotation addMarkupAnnotation(Type annotType , int pageNo, int color, PointF[] quadPoints, int alpha, PointF pageSize) {

        float pageW = pageSize.x;
        float pageH = pageSize.y;

        Annotation.Color annotColor = AnnotateCore.getColor(color, alpha);

        String author = Utils.getAuthor(mContext);

        Annotation.Rect rect = convertToRectFromQuadPoints(quadPoints, pageW, pageH);
        Annotation markupAnnotation = new Annotation(AnnotationParser.getAnnotationType(annotType),
                annotColor, pageNo, rect, author, new Date());

        // The tag index is the session's annotation count read before this annotation is added, so
        // there is no index parameter here.
        Annotation annot = session.addAnnotationWithLocalTag(markupAnnotation,
                "page_"+pageNo+"_index_"+session.annotations().size());

        List<List<List<Annotation.Point>>> markupAreas = AnnotationParser.getMarkupAreas
                (quadPoints, pageW, pageH);
        // The areas are set on the annotation returned by the session, after it has been added.
        annot.setAreas(markupAreas);
        AppLog.d(TAG, "session.annotations: "+session.annotations().size());
        return annot;
    }
// Generate pathlist of points while adding each point to rectFBounds, padded by 30 on each side
    private List<List<Annotation.Point>> getPathList(PointF[][] arcs, float pageW, float pageH,
                                                     Annotation.Rect rect) {
        // Each stroke becomes one path, and points keep their drawing order.
        List<List<Annotation.Point>> drawingPaths = new ArrayList<List<Annotation.Point>>();
        Annotation.Point point;
        // Initialise rectf bound to very first point of very first stroke
        RectF rectFBounds = new RectF(arcs[0][0].x, arcs[0][0].y, arcs[0][0].x, arcs[0][0].y);
        for (int i = 0; i < arcs.length; i++) {
            PointF[] arc = arcs[i];
            List<Annotation.Point> path = new ArrayList<Annotation.Point>();
            for (int j = 0; j < arc.length; j++) {
                PointF drawingPoint = arc[j];
                point = new Annotation.Point(drawingPoint.x /pageW,
                        drawingPoint.y /pageH);
                path.add(point);
                // The bounds track raw points, and padding and division are applied at the end.
                // For example, left 100 and right 200 on a page 500 wide give x = 70/500 = 0.14
                // and width = 160/500 = 0.32.
                includePointsInRect(rectFBounds, drawingPoint);
            }
            drawingPaths.add(path);
        }

        rect.x = (rectFBounds.left - 30)/ pageW;
        rect.y = (rectFBounds.top - 30)/ pageH;
        rect.width = (rectFBounds.right - rectFBounds.left + 60)/pageW;
        rect.height = (rectFBounds.bottom - rectFBounds.top + 60)/pageH;

        return drawingPaths;
    }

    // Converts an RGB int and an alpha (0-255) into an annotation color with components in 0-1
    public static Annotation.Color getColor(int color, int alpha) {
        // The masks keep only the low 24 bits, so any alpha in the top byte of color is ignored.
        // For 0xFF3366: r = 1.0, g = 0x33/255 = 0.2, b = 0x66/255 = 0.4.
        float r = (float) ((color >> 16 & 0x000000FF) / 255.0);
        float g = (float) ((color >> 8 & 0x000000FF) / 255.0);
        float b = (float) ((color >> 0 & 0x000000FF) / 255.0);
        // For example, alpha 128 gives about 0.502.
        double annotAlpha = (double) alpha/255;
        Annotation.Color annotColor = new Annotation.Color(r, g, b, annotAlpha);
        return annotColor;
    }

    /**
     * quadPoints must have at least one point. The box starts at the first point and grows to take
     * in the rest.
     */
    private Annotation.Rect convertToRectFromQuadPoints(PointF[] quadPoints, float pageW, float pageH) {
        RectF rectFBounds = new RectF(quadPoints[0].x, quadPoints[0].y, quadPoints[0].x, quadPoints[0].y);

        for (int i = 1; i < quadPoints.length; i++) {
            includePointsInRect(rectFBounds, quadPoints[i]);
        }

        Annotation.Rect rect = new Annotation.Rect(rectFBounds.left/pageW, rectFBounds.top/pageH,
                (rectFBounds.right-rectFBounds.left)/pageW, (rectFBounds.bottom-rectFBounds.top)/pageH);
        return rect;
    }

    /**
     * Grows the given RectF in place, so the caller's rectangle changes. A point already inside
     * leaves it unchanged. The checks treat top as the smaller y value.
     */
    private void includePointsInRect(RectF rectFBounds, PointF drawingPoint) {

        float x = drawingPoint.x;
        float y = drawingPoint.y;
        if (x < rectFBounds.left) {
            rectFBounds.left = x;
        }
        if (y < rectFBounds.top) {
            rectFBounds.top = y;
        }
        if (x > rectFBounds.right) {
            rectFBounds.right = x;
        }
        if (y > rectFBounds.bottom) {
            rectFBounds.bottom = y;
        }
    }
}
