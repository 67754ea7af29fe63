/*
 * Converts between stored annotations, whose rectangles, points and paths are fractions of the
 * page size, and mupdf annotations in page coordinates scaled by the document width and height.
 * parseType and typeToName map type names to Annotation.Type and back. toAnnotations walks a
 * stored list and passes each position to toAnnotation. toAnnotation writes a page-and-index tag
 * into the record's backend, registers it with the store and builds an annotation for that type.
 * toAnnotations then copies text, author, dates, tag and index onto each result.
 */
package com.rendavan.annotate;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.AppUtils;
import com.rendavan.annotation.Quad;
import com.rendavan.annotation.Vec2;
import com.rendavan.annotation.Vec4;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.PathArray;
import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class AnnotationConverter {
	private static final String TAG = AnnotationConverter.class.getSimpleName();

	private AnnotationConverter() {
	}

	/**
	 * Reads the quad's left, top and right as red, green and blue in 0..1 and scales each to
	 * 0..255 with truncation, so 0.5 becomes 127. Alpha is fixed at 255 and the quad's bottom is
	 * not read.
	 */
	public static int getColor(Annotation2 annot) {
		// RRGGBB with alha
		int color = Color.argb(255, 
				(int)(annot.getColor().left * 255.0), 
				(int)(annot.getColor().top * 255.0),
				(int)(annot.getColor().right * 255.0));
		return color;
	}


	/**
	 * Any unmatched name gives UNKNOWN, and a null name throws NullPointerException from equals.
	 * Note that "note" maps to TEXT, "typewriter" to FREETEXT and "arrow" to LINE.
	 */
	public static Annotation.Type parseType(String type)
	{
		Annotation.Type annotType = Annotation.Type.UNKNOWN;
		if (type.equals("ink")) {
			annotType = Annotation.Type.INK;
		} else if (type.equals("highlight")) {
			annotType = Annotation.Type.HIGHLIGHT;
		} else if (type.equals("underline")) {
			annotType = Annotation.Type.UNDERLINE;
		} else if (type.equals("strikeout")) {
			annotType = Annotation.Type.STRIKEOUT;
		} else if (type.equals("note")) {
			annotType = Annotation.Type.TEXT;
		} else if (type.equals("typewriter")) {
			annotType = Annotation.Type.FREETEXT;
		} else if (type.equals("square")) {
			annotType = Annotation.Type.SQUARE;
		} else if (type.equals("circle")) {
			annotType = Annotation.Type.CIRCLE;
		} else if (type.equals("arrow")) {
			annotType = Annotation.Type.LINE;
		}

		return annotType;
	}

	public static Annotation toAnnotation(Annotation2 anno, int index, int docWidth, int docHeight) {
		// The tag is built from the page and then the list index, so page 3, index 2 gives
		// "page_3_index_2". toAnnotations later copies it onto the result as its local tag.
		String localTag = "page_" + anno.getPage() + "_index_" + index;
		anno.backend.type = localTag;
		// Validate local tag against store.
		if (!anno.backend.store.store.setTag(anno.backend.type, anno.backend.recordId)) {
			AppUtils.checkAssertion(false);
		}

		Annotation annotation = null;
		String text = anno.getContents();
		Vec4 rect = anno.getRect();
		// The rect holds x, y, width and height, so the right edge is x + z. For example, x 0.1
		// and z 0.5 on a 600-wide page give left 60 and right 360.
		rect.x *= docWidth;
		rect.y *= docHeight;
		rect.z *= docWidth;
		rect.w *= docHeight;
		
		Annotation.Type annotType = parseType(anno.getAnnoType());
		int type = annotType.getValue();
		Quad color = anno.getColor();
		int page = anno.getPage();

		// Unknown types leave annotation null, which toAnnotations skips.
		if ( annotType  != Annotation.Type.UNKNOWN ) 
		{
			Annotation.Type t = annotType;
			if (t == Annotation.Type.TEXT)
			{	
				annotation = new Annotation(text, (float)rect.x, (float)rect.y, (float)(rect.x + rect.z), (float)(rect.y + rect.w),type,
					(float)color.left, (float)color.top, (float)color.right,(float) color.bottom, -1, -1, anno.getPage(), docWidth, docHeight);
			} else if (t == Annotation.Type.INK) {
				// toPathArrays returns null for a null or empty path list, so the ink annotation
				// can receive null paths.
				PathArray[] paths = AnnotationConverter.toPathArrays(anno.getPaths(), docWidth, docHeight);
				annotation = new Annotation(text, (float)rect.x, (float)rect.y, (float)(rect.x + rect.z), (float)(rect.y + rect.w),type,
 										paths, (int)anno.getPenWidth(),
 										(float) color.left, (float) color.top, (float) color.right,
										(float) color.bottom, anno.getPage(), docWidth, docHeight);
			} else if (t == Annotation.Type.LINE) {
				// A line becomes one two-point path built from the stored end points, scaled the
				// same way as the rectangle.
				PathArray[] points = new PathArray[1];
				PointF[] pointArray = new PointF[2];
				pointArray[0] = new PointF((float) anno.getLinePoint1().x * docWidth, (float) anno.getLinePoint1().y * docHeight);
				pointArray[1] = new PointF((float) anno.getLinePoint2().x * docWidth, (float) anno.getLinePoint2().y * docHeight);
				points[0] = new PathArray(pointArray);

				annotation = new Annotation(text, (float)rect.x, (float)rect.y, (float)(rect.x + rect.z), (float)(rect.y + rect.w),type,
						points, (int)anno.getPenWidth(),
						(float) color.left, (float) color.top, (float) color.right,
						(float) color.bottom, anno.getPage(), docWidth, docHeight);
				
			} else if (t == Annotation.Type.SQUARE || t == Annotation.Type.CIRCLE) {
				annotation = new Annotation(text, (float)rect.x, (float)rect.y, (float)(rect.x + rect.z), (float)(rect.y + rect.w),type,
											(float)color.left, (float) color.top, (float) color.right,
											 (float)color.bottom, -1, (int)anno.getPenWidth(), page, docWidth, docHeight);
			} else if (t == Annotation.Type.FREETEXT) {
				String fontName =  "Helvetica";
				// fontSize must be stored as a Double or the cast throws ClassCastException. When
				// the property is absent the size stays 0.
				Double size = (Double) anno.getProperty("fontSize");
				int fontSize = 0;
				if (size != null ) fontSize = size.intValue();
				annotation = new Annotation(text, fontName, (float)rect.x, (float)rect.y, (float)(rect.x + rect.z), (float)(rect.y + rect.w),type,
						(float) color.left, (float) color.top, (float) color.right, (float) color.bottom,
						fontSize, page, docWidth, docHeight, 0);
			} else if (t == Annotation.Type.STRIKEOUT || t == Annotation.Type.HIGHLIGHT || t == Annotation.Type.UNDERLINE) {
				String fontName =  "Helvetica";
				annotation = new Annotation(text, fontName, (float)rect.x, (float)rect.y, (float)(rect.x + rect.z), (float)(rect.y + rect.w),type,
						(float) color.left, (float) color.top, (float) color.right, (float) color.bottom,
						-1, page, docWidth, docHeight, 0);
				// Markup areas hold x, y, width and height fractions and become page-space RectFs.
				// For example, x 0.1 and width 0.2 on a 500-wide page give left 50 and right 150.
				// A null area list yields an empty list.
				List<Vec4> areas = anno.getAreas();
				List<RectF> rects = new ArrayList<RectF>();
				if ( areas != null ) {
					for (Vec4 r : areas)
					{
						float left 	  = (float)r.x * docWidth;
						float right   = (float)(r.x + r.z) * docWidth;
						float top    = (float)r.y * docHeight;
						float bottom = (float)(r.y + r.w) * docHeight;
						rects.add(new RectF(left, top, right, bottom));
					}
				}
				annotation.setMarkupRectAreas(rects);
				annotation.setMarkupText(anno.getMarkupText());
			}
		}
		return annotation;
	}

	/**
	 * Inverse of parseType for the nine known types; any other type, including UNKNOWN, yields
	 * null.
	 */
	public static String typeToName(Annotation.Type type) {
		String typeString = null;
		if (type == Annotation.Type.INK)
			typeString = "ink";
		else if (type == Annotation.Type.HIGHLIGHT)
			typeString = "highlight";
		else if (type == Annotation.Type.UNDERLINE)
			typeString = "underline";
		else if (type == Annotation.Type.STRIKEOUT)
			typeString = "strikeout";
		else if (type == Annotation.Type.TEXT)
			typeString = "note";
		else if (type == Annotation.Type.FREETEXT)
			typeString = "typewriter";
		else if (type == Annotation.Type.SQUARE)
			typeString = "square";
		else if (type == Annotation.Type.CIRCLE)
			typeString = "circle";
		else if (type == Annotation.Type.LINE)
			typeString = "arrow";
		return typeString;
	}

	/**
	 * Converts a list of stored annotations to mupdf annotations, skipping unknown types.
	 */
	public static List toAnnotations(List ann, int docWidth, int docHeight) {
		List annotations = new ArrayList();
		// index advances for every input entry, including skipped ones, so each result's
		// mAnnotIndex and tag match its position in the input list.
		int index = 0;
		for (Object o : ann) {
			Annotation annot = toAnnotation((Annotation2) o, index, docWidth, docHeight);
			if ( annot != null ) {
				Annotation2 ia4Annotation = (Annotation2)o;
				annot.setText(ia4Annotation.getContents());
				annot.setAuthor(ia4Annotation.getAuthor());
				annot.setModifiedDate(ia4Annotation.getLastModified());
				annot.setLastModifiedDate(ia4Annotation.getLastModified().getTime());
				annot.setCreatedDate(ia4Annotation.getCreated().getTime());
				// backend.type was set to the page-and-index tag inside toAnnotation.
				annot.setLocalTag(ia4Annotation.backend.type);
				annot.setIa4Annotation(ia4Annotation);
				annot.mAnnotIndex=index;
				annotations.add(annot);
			}
			index++;
		}
		
		return annotations;
	}

	/**
	 * Each RectF yields four points, unscaled, in the order left-bottom, right-bottom, right-top,
	 * left-top, so n rects give 4n points.
	 */
	public static PointF[] rectsToQuadPoints(List rects) {
		PointF[] points = new PointF[rects.size() * 4];
		int pointIndex = 0;
		for(int i = 0; i < rects.size(); i++){
			RectF temp = (RectF)rects.get(i);
			points[pointIndex++] = new PointF(temp.left, temp.bottom);
			points[pointIndex++] = new PointF(temp.right, temp.bottom);
			points[pointIndex++] = new PointF(temp.right, temp.top);
			points[pointIndex++] = new PointF(temp.left, temp.top);
		}
		return points;
	}
	
	/**
	 * Takes the bounding box of each group of four points. The list holds Vec4 values divided by
	 * the page size into x, y, width and height fractions.
	 */
	public static List quadPointsToRects(PointF[] points, float docWidth, float docHeight) {
		List rects = new ArrayList();
		// Stopping at length - 4 ignores one to three trailing points that do not form a full
		// quad.
		for(int i = 0; i <= points.length - 4; i += 4){
			float left = points[i].x;
			float bottom = points[i].y;
			float right = points[i].x;
			float top = points[i].y;
			int quadIndex = i + 1;
			// Since i is a multiple of four, this visits i+1 through i+3. Here bottom is the
			// smallest y and top the largest. For example, (50,100), (150,100), (150,120),
			// (50,120) on a 500 by 1000 page give (0.1, 0.1, 0.2, 0.02).
			while(quadIndex % 4 != 0){
				left  = points[quadIndex].x < left ? points[quadIndex].x : left;
				bottom = points[quadIndex].y < bottom ? points[quadIndex].y : bottom;
				right = points[quadIndex].x > right ? points[quadIndex].x : right;
				top = points[quadIndex].y > top ? points[quadIndex].y : top;
				quadIndex++;
			}
			rects.add(new Vec4(left / docWidth, bottom / docHeight, (right - left) / docWidth, (top - bottom) / docHeight));
		}
		return rects;
	}

	/**
	 * Scales normalized ink paths to page coordinates; empty paths are skipped.
	 */
	public static PathArray[] toPathArrays(List paths, int docWidth, int docHeight)
	{
		PathArray[] pathArrays = null;
		if ( paths != null && !paths.isEmpty() )
		{
			// The array is sized to all paths, but empty ones are skipped without advancing i.
			// With three paths of which one is empty, the last slot stays null.
			pathArrays = new PathArray[paths.size()];
			int i=0;
			for(Object p: paths)
			{
				List<Vec2> arc = (List<Vec2>)p;
				if (!arc.isEmpty())
				{
					
					new StringBuilder("Annotation arc point count ").append(arc.size());
					DebugLog.debug();
					PointF[] points = new PointF[arc.size()];
					int j=0;
					for(Vec2 dot: arc)
					{
						// Each point is scaled from page fractions by the document width and
						// height.
						PointF point = new PointF((float) dot.x * docWidth, (float) dot.y * docHeight);
						new StringBuilder("INK parser Point ").append(dot.x).append(",").append(dot.y);
						DebugLog.debug();
						points[j++] = point;
					}
					pathArrays[i++] = new PathArray(points);
				}
			}
		}
		return pathArrays;
	}
}
