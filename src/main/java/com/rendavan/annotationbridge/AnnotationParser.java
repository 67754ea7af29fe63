/*
 * Converts page annotations in both directions between the IA4 model, whose rects, points and
 * areas are fractions of the page size, and the mupdf model, which uses page units.
 * convertToMuPdfAnnotation walks a list and hands each item to convertIA4Annotation. That method
 * picks a constructor by type and multiplies coordinates by the page size; the caller then copies
 * author, dates, text and tag onto the result. convertToIa4Annotation walks a SparseArray of
 * per-page lists, maps each type back to a string and divides coordinates by the page size stored
 * on each annotation. Helpers turn quad points into bounding rects and back, and IA4 paths into
 * PathArray arrays. The forward conversion also writes a local tag onto each input annotation.
 */
package com.rendavan.annotationbridge;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.rendavan.ia4.Annotation;
import com.rendavan.iannotate.mupdf.PathArray;
import com.rendavan.iannotate.util.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only static conversion helpers; apart from the log tag it keeps no fields, so every method
 * works on its arguments alone.
 */
public class AnnotationParser {

    /**
     * Log tag for the AppLog calls in the ink path builder, the markup reverse conversion and the
     * exception handler.
     */
    private static final String TAG = AnnotationParser.class.getSimpleName();

    /**
     * Private constructor prevents instances; all members are static.
     */
    private AnnotationParser() {

    }

    /**
     * Parse IA4 annotations and convert them to mupdf
     * specific annotations
     */
    public static List<com.rendavan.iannotate.mupdf.Annotation> convertToMuPdfAnnotation(List<Annotation> allAnnotation,
            int pageWidth, int pageHeight) {

        // Stays null when the input list is null, so callers get null for a null input but an
        // empty list for an empty one.
        List<com.rendavan.iannotate.mupdf.Annotation> newList = null;
        if (allAnnotation != null) {
            newList = new ArrayList<com.rendavan.iannotate.mupdf.Annotation>();
            // index counts every input annotation, including ones that convert to null.
            // mAnnotIndex and the local tag therefore keep the position in the input list, not in
            // the output list.
            int index = 0;
            for (Annotation annot : allAnnotation) {
                com.rendavan.iannotate.mupdf.Annotation annotation = convertIA4Annotation(annot, index, pageWidth,
                        pageHeight);
                // null means the IA4 type mapped to UNKNOWN; such entries are dropped but still
                // use up an index.
                if (annotation != null) {
                    annotation.setText(annot.contents());
                    annotation.setAuthor(annot.author());
                    annotation.setModifiedDate(annot.lastModified());
                    annotation.setLastModifiedDate(annot.lastModified().getTime());
                    annotation.setCreatedDate(annot.created().getTime());
                    // localTag() here returns the tag convertIA4Annotation just wrote onto annot;
                    // for example, page 2 and index 5 give "page_2_index_5".
                    annotation.setLocalTag(annot.localTag());
                    annotation.setIa4Annotation(annot);
                    annotation.mAnnotIndex = index;
                    newList.add(annotation);
                }
                index++;
            }
        }
        return newList;
    }

    /**
     * Convert IA4 Annotation to mupdf Annotations
     */
    public static com.rendavan.iannotate.mupdf.Annotation convertIA4Annotation(Annotation annot, int index,
            int pageWidth, int pageHeight) {
        // The tag is written before the type is checked, so even annotations that end up UNKNOWN
        // and return null are tagged.
        annot.setLocalTag("page_" + annot.pageIndex() + "_index_" + index);
        com.rendavan.iannotate.mupdf.Annotation annotation = null;

        String contents = annot.contents();

        Annotation.Rect rect = annot.rect();
        // Annotation rect is normalized, so scale it to page coordinates
        rect.x *= pageWidth;
        rect.y *= pageHeight;
        rect.width *= pageWidth;
        rect.height *= pageHeight;

        com.rendavan.iannotate.mupdf.Annotation.Type type =
                getAnnotationType(annot.annotationType());
        int typeValue = type.getValue();
        Annotation.Color color = annot.color();
        int pageNo = annot.pageIndex();

        // UNKNOWN leaves annotation null, which is how convertToMuPdfAnnotation knows to skip the
        // entry.
        if (type == com.rendavan.iannotate.mupdf.Annotation.Type.UNKNOWN) {

        } else if (type == com.rendavan.iannotate.mupdf.Annotation.Type.TEXT) {
            annotation =
                    new com.rendavan.iannotate.mupdf.Annotation(contents, (float) rect.x, (float) rect.y,
                            (float) (rect.x + rect.width), (float) (rect.y + rect.height), typeValue,
                            (float) color.red, (float) color.green, (float) color.blue, (float) color.alpha, -1,
                            -1, annot.pageIndex(), pageWidth, pageHeight);
        } else if (type == com.rendavan.iannotate.mupdf.Annotation.Type.INK) {
            // getPathArray returns null for a null or empty path list, and that null goes straight
            // into the ink constructor. The pen width below is truncated by the int cast, so 2.7
            // becomes 2.
            PathArray[] patharray = getPathArray(annot.paths(), pageWidth, pageHeight);
            annotation =
                    new com.rendavan.iannotate.mupdf.Annotation(contents, (float) rect.x, (float) rect.y,
                            (float) (rect.x + rect.width), (float) (rect.y + rect.height), typeValue, patharray,
                            (int) (annot.penWidth()),
                            (float) color.red, (float) color.green, (float) color.blue, (float) color.alpha,
                            annot.pageIndex(), pageWidth, pageHeight);
        } else if (type == com.rendavan.iannotate.mupdf.Annotation.Type.LINE) {
            // An arrow becomes one path of exactly two points, start then end, each scaled to page
            // units; for example, arrowStart (0.25, 0.5) on a 600x800 page becomes (150, 400).
            // convertToIa4Annotation reads these four floats back from the first path.
            PathArray[] patharray = new PathArray[1];
            int pathIndex = 0;
            PointF[] pointArray = new PointF[2];
            int pointIndex = 0;
            PointF startpointf =
                    new PointF((float) (annot.arrowStart().x) * pageWidth, (float) (annot.arrowStart().y)
                            * pageHeight);
            pointArray[pointIndex++] = startpointf;
            PointF endpointf =
                    new PointF((float) (annot.arrowEnd().x) * pageWidth, (float) (annot.arrowEnd().y)
                            * pageHeight);
            pointArray[pointIndex++] = endpointf;
            PathArray path = new PathArray(pointArray);
            patharray[pathIndex] = path;
            annotation =
                    new com.rendavan.iannotate.mupdf.Annotation(contents, (float) rect.x, (float) rect.y,
                            (float) (rect.x + rect.width), (float) (rect.y + rect.height), typeValue, patharray,
                            (int) (annot.penWidth()),
                            (float) color.red, (float) color.green, (float) color.blue, (float) color.alpha,
                            annot.pageIndex(), pageWidth, pageHeight);
        } else if ((type == com.rendavan.iannotate.mupdf.Annotation.Type.SQUARE)
                || (type == com.rendavan.iannotate.mupdf.Annotation.Type.CIRCLE)) {

            // Squares and circles share one constructor, and only typeValue tells them apart; the
            // pen width is truncated to int.
            annotation =
                    new com.rendavan.iannotate.mupdf.Annotation(contents, (float) rect.x, (float) rect.y,
                            (float) (rect.x + rect.width), (float) (rect.y + rect.height), typeValue,
                            (float) color.red, (float) color.green, (float) color.blue, (float) color.alpha, -1,
                            (int) annot.penWidth(), pageNo, pageWidth, pageHeight);
        } else if (type == com.rendavan.iannotate.mupdf.Annotation.Type.FREETEXT) {

            // fontSize is truncated to int by the cast, so 11.5 becomes 11.
            annotation =
                    new com.rendavan.iannotate.mupdf.Annotation(contents, "Helvetica", (float) rect.x,
                            (float) rect.y, (float) (rect.x + rect.width), (float) (rect.y + rect.height), typeValue,
                            (float) color.red, (float) color.green, (float) color.blue, (float) color.alpha,
                            (int) annot.fontSize(), pageNo, pageWidth, pageHeight, 0);
        } else if ((type == com.rendavan.iannotate.mupdf.Annotation.Type.STRIKEOUT)
                || (type == com.rendavan.iannotate.mupdf.Annotation.Type.HIGHLIGHT)
                || (type == com.rendavan.iannotate.mupdf.Annotation.Type.UNDERLINE)) {

            // The constructor only gets the bounding rect; the per-line areas and markup text are
            // set on the result below.
            annotation =
                    new com.rendavan.iannotate.mupdf.Annotation(contents, "Helvetica", (float) rect.x,
                            (float) rect.y, (float) (rect.x + rect.width), (float) (rect.y + rect.height), typeValue,
                            (float) color.red, (float) color.green, (float) color.blue, (float) color.alpha, -1,
                            pageNo, pageWidth, pageHeight, 0);

            // Convert List<Rect> areas to List<RectF>
            List<Annotation.Rect> areas = annot.areas();
            // The list is always set, so null areas give the annotation an empty list rather than
            // null.
            List<RectF> markupAreaRect = new ArrayList<RectF>();
            if (null != areas) {
                float left, right, top, bottom;
                for (Annotation.Rect markupRect : areas) {

                    // Each area is scaled back to page units; for example, x 0.1 and width 0.2 on
                    // a 500-wide page give left 50 and right 150.
                    left = (float) markupRect.x * pageWidth;
                    right = (float) (markupRect.x + markupRect.width) * pageWidth;
                    top = (float) markupRect.y * pageHeight;
                    bottom = (float) (markupRect.y + markupRect.height) * pageHeight;

                    markupAreaRect.add(new RectF(left, top, right, bottom));
                }
            }
            annotation.setMarkupRectAreas(markupAreaRect);
            annotation.setMarkupText(annot.markupText());
        }
        return annotation;
    }

    /**
     * Convert MuPDF Annotation to IA4 Annotations
     */
    public static List<Annotation> convertToIa4Annotation(
            SparseArray<ArrayList<com.rendavan.iannotate.mupdf.Annotation>> allAnnotaitons) {

        // As in the forward conversion, a null input returns null and an empty SparseArray returns
        // an empty list.
        List<Annotation> ia4Annotations = null;

        if (allAnnotaitons != null) {
            ia4Annotations = new ArrayList<Annotation>();

            int pageCount = allAnnotaitons.size();
            int pageNo;
            List<com.rendavan.iannotate.mupdf.Annotation> pageAnnotations;
            String annotationType;
            Annotation annotation;

            for (int pageindex = 0; pageindex < pageCount; pageindex++) {
                // The SparseArray is walked by position; keyAt gives the page number, which is the
                // key for get, and pages with no annotations are skipped.
                pageNo = allAnnotaitons.keyAt(pageindex);
                pageAnnotations = allAnnotaitons.get(pageNo);

                if (pageAnnotations == null || pageAnnotations.isEmpty()) {
                    continue;
                }
                for (com.rendavan.iannotate.mupdf.Annotation annot : pageAnnotations) {

                    // getAnnotationType(Type) returns null for UNKNOWN and for any type outside
                    // its chain, so those annotations are left out.
                    annotationType =
                            getAnnotationType(annot.type);
                    if (annotationType == null) {
                        continue;
                    }
                    // The rect is normalized with the page size stored on this annotation, so
                    // annotations from different pages can use different sizes.
                    annotation =
                            new Annotation(annotationType, getColorFromAnnotation(annot), annot.mPageNo,
                                    getRectFromAnnotation(annot, annot.mPageWidth, annot.mPageHeight),
                                    annot.getAuthor(),
                                    new Date(annot.getCreatedDate()));

                    // Any exception in this block is logged and only this annotation is dropped.
                    // For example, an empty path list on a LINE annotation makes get(0) throw.
                    try {
                        annotation.setContents(annot.getText());
                        annotation.setFontSize(annot.fontSize);
                        // The IA4 pen width is set to half of thickness.
                        annotation.setPenWidth(annot.thickness / 2);
                        if (annot.type == com.rendavan.iannotate.mupdf.Annotation.Type.LINE) {
                            List<PathArray> pathArrayList = annot.getPathArrayList();
                            PathArray pathArray = pathArrayList.get(0);
                            // The first path's points are read as x1, y1, x2, y2 and divided by
                            // the page size. For example, [150, 400, 450, 200] on a 600x800 page
                            // gives start (0.25, 0.5) and end (0.75, 0.25). Fewer than four floats
                            // throws, and the handler below catches it.
                            float[] points = pathArray.getPoints();
                            Annotation.Point linePoint1 =
                                    getPoint(points[0] / annot.mPageWidth, points[1] / annot.mPageHeight);
                            Annotation.Point linePoint2 =
                                    getPoint(points[2] / annot.mPageWidth, points[3] / annot.mPageHeight);
                            annotation.setArrowStart(linePoint1);
                            annotation.setArrowEnd(linePoint2);

                        } else if (annot.type == com.rendavan.iannotate.mupdf.Annotation.Type.INK) {

                            List<PathArray> pathArrayList = annot.getPathArrayList();
                            List<List<Annotation.Point>> paths = new ArrayList<List<Annotation.Point>>();
                            List<Annotation.Point> arc;
                            if (pathArrayList != null && !pathArrayList.isEmpty()) {
                                for (PathArray pathArray : pathArrayList) {
                                    arc = new ArrayList<Annotation.Point>();
                                    float x;
                                    float y;
                                    float[] pointarray = pathArray.getPoints();
                                    // Points are read as x,y pairs; the bound length - 1 stops
                                    // before an unpaired trailing value, which is ignored.
                                    for (int pointIndex = 0; pointIndex < pointarray.length - 1; pointIndex += 2) {
                                        x = pointarray[pointIndex];
                                        y = pointarray[pointIndex + 1];
                                        // Skip points with a zero coordinate
                                        if (Float.floatToRawIntBits(x) == 0 || Float.floatToRawIntBits(y) == 0) {
                                            // The raw-bit test only matches positive zero; -0.0f
                                            // has a nonzero bit pattern and is kept.
                                            continue;
                                        } else {
                                            Annotation.Point point =
                                                    new Annotation.Point(x / (float) annot.mPageWidth, (float) y
                                                            / (float) annot.mPageHeight);
                                            arc.add(point);
                                        }
                                    }
                                    // The arc is added even when every point was skipped, so the
                                    // result can hold empty paths.
                                    paths.add(arc);
                                }
                            }
                            // A null or empty path list leaves paths empty, and that empty list is
                            // still set.
                            annotation.setPaths(paths);

                        } else if (annot.type == com.rendavan.iannotate.mupdf.Annotation.Type.HIGHLIGHT ||
                                annot.type == com.rendavan.iannotate.mupdf.Annotation.Type.UNDERLINE ||
                                annot.type == com.rendavan.iannotate.mupdf.Annotation.Type.STRIKEOUT) {

                            List<Annotation.Rect> markupRectList = new ArrayList<Annotation.Rect>();
                            // Areas are only set when quad points exist, while the markup text is
                            // copied in every markup case. The logged message is informational
                            // only.
                            if (null != annot.getQuadPoints()) {
                                markupRectList = getMarkupAreas(annot.getQuadPoints(),
                                        annot.mPageWidth, annot.mPageHeight);

                                AppLog.i(TAG, "##Session areas received");
                                annotation.setAreas(markupRectList);
                            }

                            annotation.setMarkupText(annot.getMarkupText());
                        }
                        annotation.setLastModifiedDate(new Date(annot.getLastModifiedDate()));
                        // The add is the last step in the try, so an exception at any earlier step
                        // keeps the annotation out of the list.
                        ia4Annotations.add(annotation);
                    } catch (Exception e) {
                        AppLog.w(TAG,
                                "Exception" + "[" + e + "]");
                    }
                }
            }
        }

        return ia4Annotations;
    }

    /**
     * Get mupdf annotation type from the received annotationType.
     */
    public static com.rendavan.iannotate.mupdf.Annotation.Type getAnnotationType(String type) {
        // Matching is exact and case-sensitive; "note" maps to TEXT, "typewriter" to FREETEXT and
        // "arrow" to LINE. Any other string gives UNKNOWN, and a null type throws
        // NullPointerException from equals.
        return type.equals("ink") ? com.rendavan.iannotate.mupdf.Annotation.Type.INK :
                type.equals("highlight") ? com.rendavan.iannotate.mupdf.Annotation.Type.HIGHLIGHT :
                        type.equals("underline") ? com.rendavan.iannotate.mupdf.Annotation.Type.UNDERLINE :
                                type.equals("strikeout") ? com.rendavan.iannotate.mupdf.Annotation.Type.STRIKEOUT :
                                        type.equals("note") ? com.rendavan.iannotate.mupdf.Annotation.Type.TEXT :
                                                type.equals("typewriter") ? com.rendavan.iannotate.mupdf.Annotation.Type.FREETEXT :
                                                        type.equals("square") ? com.rendavan.iannotate.mupdf.Annotation.Type.SQUARE :
                                                                type.equals("circle") ? com.rendavan.iannotate.mupdf.Annotation.Type.CIRCLE :
                                                                        type.equals("arrow") ? com.rendavan.iannotate.mupdf.Annotation.Type.LINE :
                                                                                com.rendavan.iannotate.mupdf.Annotation.Type.UNKNOWN;
    }

    /**
     * Get IA4 annotation type
     */
    public static String getAnnotationType(com.rendavan.iannotate.mupdf.Annotation.Type type) {
        // Reverse of the string mapping. UNKNOWN or any other type gives null, which
        // convertToIa4Annotation uses to skip the annotation.
        return type == com.rendavan.iannotate.mupdf.Annotation.Type.INK ? "ink" :
                type == com.rendavan.iannotate.mupdf.Annotation.Type.HIGHLIGHT ? "highlight" :
                        type == com.rendavan.iannotate.mupdf.Annotation.Type.UNDERLINE ? "underline" :
                                type == com.rendavan.iannotate.mupdf.Annotation.Type.STRIKEOUT ? "strikeout" :
                                        type == com.rendavan.iannotate.mupdf.Annotation.Type.TEXT ? "note" :
                                                type == com.rendavan.iannotate.mupdf.Annotation.Type.FREETEXT ? "typewriter" :
                                                        type == com.rendavan.iannotate.mupdf.Annotation.Type.SQUARE ? "square" :
                                                                type == com.rendavan.iannotate.mupdf.Annotation.Type.CIRCLE ? "circle" :
                                                                        type == com.rendavan.iannotate.mupdf.Annotation.Type.LINE ? "arrow" : null;
    }

    /**
     * Get Color from mupdf annotaiton, with alpha clamped to 1.
     */
    private static Annotation.Color getColorFromAnnotation(com.rendavan.iannotate.mupdf.Annotation annot) {
        Annotation.Color color = AnnotateCore.getColor(annot.getColor(), annot.getAlpha());

        // Alpha above 1 is clamped to 1; values below 1, including negatives, pass through
        // unchanged.
        if (color.alpha > 1) {
            color.alpha = 1;
        }
        return color;
    }

    /**
     * Gets rect from annotations, normalized by the page size
     *
     * @param annot Annotation
     * @return normalized Annotation.Rect
     */
    private static Annotation.Rect getRectFromAnnotation(com.rendavan.iannotate.mupdf.Annotation annot, float pageWidth, float pageheight) {
        // Example: left 60, top 80, right 360 and bottom 280 on a 600x800 page give x 0.1, y 0.1,
        // width 0.5 and height 0.25. The sizes are floats, so a zero page size gives Infinity or
        // NaN instead of throwing.
        Annotation.Rect rect =
                new Annotation.Rect(annot.left / pageWidth, annot.top / pageheight, (annot.right - annot.left)
                        / pageWidth, (annot.bottom - annot.top) / pageheight);
        return rect;
    }

    /**
     * Get Point object with float x,y values
     */
    private static Annotation.Point getPoint(float x, float y) {
        // Wraps the already normalized coordinates without further scaling.
        Annotation.Point point = new Annotation.Point(x, y);
        return point;
    }

    /**
     * Gets markup areas for highlight, underline, strikeout annots
     */
    public static List<Annotation.Rect> getMarkupAreas(PointF[] quadPoints, float pageWidth, float pageHeight) {

        List<Annotation.Rect> areaList = new ArrayList<Annotation.Rect>();
        Annotation.Rect areaRect;

        // Points are taken in groups of four, one quad each; the bound i <= length - 4 drops a
        // trailing group of fewer than four points. A null array throws, so the caller checks for
        // null first.
        for (int i = 0; i <= quadPoints.length - 4; i += 4) {
            float left = quadPoints[i].x;
            float top = quadPoints[i].y;
            float right = quadPoints[i].x;
            float bottom = quadPoints[i].y;

            // Because i is a multiple of four, j visits the three remaining corners i+1 to i+3 and
            // stops when it reaches the start of the next group.
            for (int j = i + 1; j % 4 != 0; j++) {
                float x = quadPoints[j].x;
                float y = quadPoints[j].y;
                if (x < left)
                    left = x;
                if (y < top)
                    top = y;
                if (x > right)
                    right = x;
                if (y > bottom)
                    bottom = y;
            }

            // The rect is the quad's bounding box, so corner order does not matter. For example,
            // corners (10,20), (110,20), (110,5) and (10,5) on a 200x100 page give x 0.05, y 0.05,
            // width 0.5 and height 0.15.
            areaRect =
                    new Annotation.Rect(left /
                            pageWidth, top / pageHeight, (right - left) / pageWidth, (bottom - top)
                            / pageHeight);
            areaList.add(areaRect);
        }
        return areaList;
    }

    /**
     * Get Quad points from the area list.
     */
    public static PointF[] getQuadPoints(List<RectF> arrayList) {
        // Each rect gives four corners: left-bottom, right-bottom, right-top, left-top.
        // getMarkupAreas takes the min and max of each group, so it recovers the same rect apart
        // from its division by the page size. An empty list gives an empty array.
        PointF[] quadPoints = new PointF[arrayList.size() * 4];
        int pointIndex = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            RectF rect = arrayList.get(i);
            quadPoints[pointIndex++] = new PointF(rect.left, rect.bottom);
            quadPoints[pointIndex++] = new PointF(rect.right, rect.bottom);
            quadPoints[pointIndex++] = new PointF(rect.right, rect.top);
            quadPoints[pointIndex++] = new PointF(rect.left, rect.top);
        }
        return quadPoints;
    }

    /**
     * Get PathArray for Drawing annotations.
     */
    public static PathArray[] getPathArray(List<List<Annotation.Point>> paths, int pageWidth, int pageHeight) {

        // A null or empty path list returns null, not an empty array.
        PathArray[] patharray = null;
        if (paths != null && !paths.isEmpty()) {
            patharray = new PathArray[paths.size()];
            int pathIndex = 0;
            int pointIndex;
            for (List<Annotation.Point> arc : paths) {
                // Empty arcs are skipped without advancing pathIndex. Filled slots are therefore
                // packed at the front, and any slots left over at the end stay null.
                if (!arc.isEmpty()) {
                    AppLog.i(TAG, "Annotation arc point count " + arc.size());
                    PointF pointf;
                    PointF[] pointArray = new PointF[arc.size()];
                    pointIndex = 0;
                    for (Annotation.Point point : arc) {
                        // Example: point (0.5, 0.25) on a 600x800 page becomes (300, 200).
                        pointf = new PointF((float) (point.x) * pageWidth, (float) (point.y) * pageHeight);
                        AppLog.i(TAG,
                                "INK parser Point " + point.x + "," +
                                        point.y);
                        pointArray[pointIndex++] = pointf;
                    }
                    PathArray path = new PathArray(pointArray);
                    patharray[pathIndex++] = path;
                }
            }
        }
        return patharray;
    }

    /**
     * Gets an opaque Android color int from the IA4 annotation color
     *
     * @param annotation Annotation
     * @return integer color
     */
    public static int getIA4AnnotationColor(Annotation annotation) {
        // Components are taken as 0 to 1 and scaled by 255 with truncation, so 0.5 becomes 127.
        // The annotation's own alpha is ignored, so the result is always fully opaque.
        int red = (int) (annotation.color().red * 255);
        int green = (int) (annotation.color().green * 255);
        int blue = (int) (annotation.color().blue * 255);
        int alpha = 255;
        return Color.argb(alpha, red, green, blue);
    }
}
