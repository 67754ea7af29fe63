/*
 * Keeps two per-page caches of annotations for a session: the session's own records grouped by
 * page index, and display annotations converted from them by AnnotationParser for a given page
 * size. The constructor fills the session map, and getAnnotationForPage converts a page the first
 * time it is asked for and only rescales it after that. Adding and deleting change both maps
 * together, and the shared delete listener sends deletions reported by converted annotations back
 * into deleteAnnotation. updateAnnotation and the page-level delete clear a page and refill its
 * session records from the session. moveAllAnnotationsToPDF writes every page's converted
 * annotations into a MuPDFCore document, while the summary and sorting methods read only the
 * session map.
 */
package com.rendavan.annotationbridge;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;

import com.rendavan.ia4.Annotation;
import com.rendavan.ia4.Session;
import com.rendavan.iannotate.model.OnAnnotationDeleteListener;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.mupdf.PathArray;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The Class AnnotationSource.
 */
public class AnnotationSource {
	private final static String TAG = AnnotationSource.class.getSimpleName();

	private static final int BUFFER_PAGE_COUNT = 3;

	/**
	 * Taken from the session in the constructor and replaced by the document's count in
	 * moveAllAnnotationsToPDF; the summary, getAllAnnotations and getIA4Annotations only visit
	 * page indexes from 0 to pageCount - 1.
	 */
	int pageCount = 0;

	/** The page size. */
	transient Point pageSize = new Point(0, 0);

	/** The ia4annotation. */
	HashMap<Integer, ArrayList<Annotation>> ia4annotations = new HashMap<Integer, ArrayList<Annotation>>();

	/**
	 * Converted annotations keyed by page index; a missing, null or empty entry makes
	 * getAnnotationForPage rebuild that page from ia4annotations.
	 */
	HashMap<Integer, ArrayList<com.rendavan.iannotate.mupdf.Annotation>> annotations = new HashMap<Integer, ArrayList<com.rendavan.iannotate.mupdf.Annotation>>();

	/** The delete listener. */
	transient OnAnnotationDeleteListener deleteListener = new OnAnnotationDeleteListener() {

		@Override
		public void onAnnotationDeleted(int pageNo, int index) {
			// The index given here is matched against each annotation's mAnnotIndex, not against
			// its list position.
			AnnotationSource.this.deleteAnnotation(pageNo, index);
		}
	};

	/**
	 * Kept so reloadAnnotation can read the session's annotation list again after a page is reset.
	 */
	transient Session session;

	/**
	 * Instantiates a new annotation source.
	 * 
	 * @param session
	 *            the session
	 */
	public AnnotationSource(Session session) {
		this.session = session;
		pageCount = session.pageCount();
		List<Annotation> ia4annotationList = session.annotations();
		// A null list leaves both maps empty, but pageCount is still set from the session.
		if (ia4annotationList != null) {
			for (Annotation annot : ia4annotationList) {

				// Each annotation is added to the list for its page index, and a new list is
				// created when none exists; the fetch and put that follow return the same list
				// object, so each annotation is appended once.
				ArrayList<Annotation> annots = ia4annotations
						.get(annot.pageIndex());
				if (annots == null || annots.isEmpty()) {
					annots = new ArrayList<Annotation>();
					ia4annotations.put(annot.pageIndex(), annots);
				}
				annots = ia4annotations.get(annot.pageIndex());
				annots.add(annot);
				ia4annotations.put(annot.pageIndex(), annots);
			}
		}
	}

	/**
	 * Gets the annotation for page.
	 * 
	 * @param pageno
	 *            the pageno
	 * @param pageWidth
	 *            the page width
	 * @param pageHeight
	 *            the page height
	 * @return the annotation for page
	 */
	public ArrayList<com.rendavan.iannotate.mupdf.Annotation> getAnnotationForPage(
			int pageno, int pageWidth, int pageHeight) {
		// The last size asked for is kept so getMuPDFAnnotation can rebuild a page later with the
		// same dimensions.
		pageSize.x = pageWidth;
		pageSize.y = pageHeight;
		ArrayList<com.rendavan.iannotate.mupdf.Annotation> pageAnnotations = annotations
				.get(pageno);
		// Both an absent and an empty cached page are converted again from the session records on
		// each call.
		if (pageAnnotations == null || pageAnnotations.isEmpty()) {
			ArrayList<Annotation> annots = ia4annotations.get(pageno);
			// If the parser returns null, nothing is cached and the method returns the original
			// null or empty pageAnnotations.
			List<com.rendavan.iannotate.mupdf.Annotation> annotationList = AnnotationParser
					.convertToMuPdfAnnotation(annots, pageWidth, pageHeight);
			if (annotationList != null) {
				if (annotationList != null) {
					for (com.rendavan.iannotate.mupdf.Annotation annot : annotationList) {
						// The listener lets a deletion from the view update both maps through
						// deleteAnnotation.
						annot.setOnAnnotationDeleteListener(deleteListener);
					}
				}
				// The cast throws ClassCastException if the parser returns a List that is not an
				// ArrayList.
				annotations.put(pageno,
						(ArrayList<com.rendavan.iannotate.mupdf.Annotation>) annotationList);
				return annotations.get(pageno);
			}
		} else {
			// Pages already converted are kept, so edits and mAnnotIndex values survive, and are
			// only rescaled in place to the new size.
			revalidateAnnotations(pageAnnotations, pageWidth, pageHeight);
		}

		return pageAnnotations;
	}

	/**
	 * Revalidate annotations.
	 * 
	 * @param pageAnnotations
	 *            the page annotations
	 * @param pageWidth
	 *            the page width
	 * @param pageHeight
	 *            the page height
	 */
	private void revalidateAnnotations(
			ArrayList<com.rendavan.iannotate.mupdf.Annotation> pageAnnotations,
			int pageWidth, int pageHeight) {
		pageSize.x = pageWidth;
		pageSize.y = pageHeight;
		if (pageAnnotations.size() > 0) {
			for (com.rendavan.iannotate.mupdf.Annotation annotation : pageAnnotations) {
				// Each cached annotation is mapped to the requested page size; the caller goes on
				// to return this same list.
				annotation.applyPageDimension(pageWidth, pageHeight);
			}
		}
	}

	/**
	 * Adds the annotation.
	 * 
	 * @param annot
	 *            the annot
	 * @param pageNo
	 *            the page no
	 * @param pageWidth
	 *            the page width
	 * @param pageHeight
	 *            the page height
	 */
	public void addAnnotation(Annotation annot, int pageNo, int pageWidth,
			int pageHeight) {

		pageSize.x = pageWidth;
		pageSize.y = pageHeight;
		// Builds the converted list from the existing session annotations before the new one joins them.
		getAnnotationForPage(pageNo, pageWidth, pageHeight);
		// The new session record is appended to the page's list, and a list is created if the page
		// has none.
		ArrayList<Annotation> ia4PageAnnotations = ia4annotations.get(pageNo);
		if (ia4PageAnnotations == null)
			ia4PageAnnotations = new ArrayList<Annotation>();
		ia4PageAnnotations.add(annot);
		ia4annotations.put(pageNo, ia4PageAnnotations);

		ArrayList<com.rendavan.iannotate.mupdf.Annotation> mupdfPageAnnotations = annotations
				.get(pageNo);
		if (mupdfPageAnnotations == null)
			mupdfPageAnnotations = new ArrayList<com.rendavan.iannotate.mupdf.Annotation>();
		// The new annotation's mAnnotIndex equals its list position, which is the numbering
		// deleteAnnotation keeps; for example, a page already holding 3 converted annotations
		// gives index 3.
		int index = mupdfPageAnnotations.size();
		com.rendavan.iannotate.mupdf.Annotation mupdfAnnot = AnnotationParser
				.convertIA4Annotation(annot, index, pageWidth, pageHeight);
		// The link to the session record lets deleteAnnotation and getMuPDFAnnotation find this
		// pair by reference identity.
		mupdfAnnot.setIa4Annotation(annot);
		mupdfAnnot.mAnnotIndex = index;
		mupdfAnnot.setOnAnnotationDeleteListener(deleteListener);
		mupdfPageAnnotations.add(mupdfAnnot);

		// The dates are copied as millisecond times from the session record.
		mupdfAnnot.setCreatedDate(annot.created().getTime());
		mupdfAnnot.setLastModifiedDate(annot.lastModified().getTime());
		mupdfAnnot.setAuthor(annot.author());
		annotations.put(pageNo, mupdfPageAnnotations);
	}

	/**
	 * Delete annotation.
	 * 
	 * @param pageNo
	 *            the page no
	 * @param Index
	 *            the index
	 */
	public void deleteAnnotation(int pageNo, int Index) {
		ArrayList<Annotation> ia4PageAnnotations = ia4annotations.get(pageNo);
		AppLog.e(TAG, "Delete deleteAnnotation pageNo " + pageNo + " Index "
				+ Index);
		ArrayList<com.rendavan.iannotate.mupdf.Annotation> mupdfPageAnnotations = annotations
				.get(pageNo);
		// If no converted annotation carries this mAnnotIndex, the value is used directly as the
		// list position; for example, with mAnnotIndex values 0, 1 and 2 at positions 0 to 2,
		// Index 1 removes position 1.
		int index = Index;
		if (mupdfPageAnnotations != null) {
			for (int i = 0; i < mupdfPageAnnotations.size(); i++) {
				com.rendavan.iannotate.mupdf.Annotation mupdfAnnotation = mupdfPageAnnotations
						.get(i);
				if (Index == mupdfAnnotation.mAnnotIndex) {
					index = i;
					break;
				}
			}

			AppLog.e(TAG, "Delete deleteAnnotation ia4annotations"
					+ ia4annotations.size());
			// ArrayList.remove throws IndexOutOfBoundsException when the position is outside the
			// list.
			com.rendavan.iannotate.mupdf.Annotation annotationDeleted = mupdfPageAnnotations
					.remove(index);
			// The paired session record is found by reference identity; the loop breaks right
			// after remove, so the changed list is not iterated any further.
			for (Annotation annot : ia4PageAnnotations) {
				if (annotationDeleted.getIa4Annotation() == annot) {
					ia4PageAnnotations.remove(annot);
					break;
				}
			}
			ia4annotations.put(pageNo, ia4PageAnnotations);
			AppLog.e(TAG, "Delete deleteAnnotation modified ia4annotations"
					+ ia4annotations.get(Integer.valueOf(pageNo)).size());

			// Entries after the removed one are renumbered so each mAnnotIndex equals its list
			// position again; for example, removing position 1 of 4 turns the old indexes 2 and 3
			// into 1 and 2.
			if (mupdfPageAnnotations.size() > index) {
				for (int i = index; i < mupdfPageAnnotations.size(); i++) {
					com.rendavan.iannotate.mupdf.Annotation annotation = mupdfPageAnnotations
							.get(i);
					annotation.mAnnotIndex = i;
				}
			}
		}

		// When the page had no converted list, this stores a null entry for the page.
		annotations.put(pageNo, mupdfPageAnnotations);
	}

	/**
	 * Clears both caches for the page and refills only the session records; the null converted
	 * entry makes the next getAnnotationForPage convert the page again.
	 */
	public void updateAnnotation(Annotation annotation, int pageIndex) {
		AppLog.i(TAG, "##1002 updateAnnotation " + pageIndex);
		annotations.put(pageIndex, null);
		ia4annotations.put(pageIndex, null);
		reloadAnnotation(pageIndex);
	}

	/**
	 * Performs the same page reset as updateAnnotation.
	 */
	public void deleteAnnotation(int pageIndex) {
		AppLog.i(TAG, "##1002 deleteAnnotation " + pageIndex);
		annotations.put(pageIndex, null);
		ia4annotations.put(pageIndex, null);
		reloadAnnotation(pageIndex);
	}

	/**
	 * Scans the whole session list and re-adds only the records on pageNo, so it depends on the
	 * page entry having been cleared first; otherwise every record would be appended a second
	 * time.
	 */
	private void reloadAnnotation(int pageNo) {
		List<Annotation> ia4annotationList = session.annotations();
		if (ia4annotationList != null) {
			for (Annotation annot : ia4annotationList) {
				if (pageNo == annot.pageIndex()) {
					ArrayList<Annotation> annots = ia4annotations
							.get(annot.pageIndex());
					if (annots == null || annots.isEmpty()) {
						annots = new ArrayList<Annotation>();
						ia4annotations.put(annot.pageIndex(), annots);
					}
					annots = ia4annotations.get(annot.pageIndex());
					annots.add(annot);
					ia4annotations.put(annot.pageIndex(), annots);
				}
			}
		}
	}

	/**
	 * Move all annotations to pdf.
	 * 
	 * @param muPDFCore
	 *            the mu pdf core
	 */
	public void moveAllAnnotationsToPDF(MuPDFCore muPDFCore) {
		// pageCount is overwritten with the document's count, which changes how many pages the
		// summary and aggregation methods visit afterwards.
		pageCount = muPDFCore.countPages();
		AppLog.i(TAG, "move 980 moveAll annotation " + pageCount);
		if (pageCount == 0)
			return;
		for (int i = 0; i < pageCount; i++) {
			// The page is opened before its size is read and its annotations are written.
			muPDFCore.gotoPage(i);
			PointF pageSize;

			pageSize = muPDFCore.getPageSize(i);
			int pageWidth = (int) pageSize.x;
			int pageHeight = (int) pageSize.y;
			// Uses the document's own page size, so cached pages are rescaled to it and uncached
			// pages are converted at it.
			ArrayList<com.rendavan.iannotate.mupdf.Annotation> pageAnnotations = getAnnotationForPage(
					i, pageWidth, pageHeight);
			AppLog.i(TAG, "move 980 moveAll pageAnnotations "
					+ pageAnnotations);
			if (pageAnnotations == null || pageAnnotations.size() <= 0)
				continue;
			AppLog.i(TAG, "move 980 moveAll pageAnnotations "
					+ pageAnnotations.size());
			for (int j = 0; j < pageAnnotations.size(); j++) {
				com.rendavan.iannotate.mupdf.Annotation pageAnnotation = pageAnnotations
						.get(j);

				com.rendavan.iannotate.mupdf.Annotation.Type annotType = pageAnnotation.type;
				AppLog.i(TAG, "move 980 moveAll type " + annotType);
				// Types without a case here are skipped and not written.
				switch (annotType) {
				// The note width is passed as the truncated difference between right and left.
				case TEXT:
					AppLog.i(TAG, "move 980 note text "
							+ pageAnnotation.getText());
					muPDFCore.addTextAnnotation(pageAnnotation.getText(),
							pageAnnotation.mPageNo, pageAnnotation.left,
							pageAnnotation.top, pageAnnotation.getColor(),
							(int) (pageAnnotation.right - pageAnnotation.left),
							pageAnnotation.getAuthor(),
							pageAnnotation.getCreatedDateInPdfDateFormat());
					break;
				case INK:
					// An ink annotation with no paths is skipped; otherwise each PathArray becomes
					// one stroke of points, and the thickness is halved before it is passed on.
					if (pageAnnotation.annotPath.length > 0) {
						PathArray[] annotPath = pageAnnotation.annotPath;
						PointF[][] array = new PointF[annotPath.length][];
						for (int k = 0; k < annotPath.length; k++) {
							PathArray pathArrays = annotPath[k];
							PointF[] pdfPoints = pathArrays.getObject();
							array[k] = pdfPoints;

						}
						muPDFCore.addInkAnnotation(
								pageAnnotation.mPageNo, array,
								pageAnnotation.getText(),
								pageAnnotation.getColor(),
								pageAnnotation.thickness / 2, pageAnnotation.alpha,
								pageAnnotation.getAuthor(),
								pageAnnotation.getCreatedDateInPdfDateFormat());
					}
					break;
				case LINE:
					// Only the first path's points are passed for a line.
					if (pageAnnotation.annotPath.length > 0) {
						PathArray[] annotPath = pageAnnotation.annotPath;
						PathArray pathArray = annotPath[0];
						PointF[] pdfPointF = pathArray.getObject();
						muPDFCore.addLineAnnotation(pageAnnotation.mPageNo,
								com.rendavan.iannotate.mupdf.Annotation.Type.LINE, pdfPointF,
								pageAnnotation.getText(),
								pageAnnotation.getColor(),
								pageAnnotation.thickness / 2, pageAnnotation.alpha,
								pageAnnotation.getAuthor(),
								pageAnnotation.getCreatedDateInPdfDateFormat());
					}
					break;
				case SQUARE:
				case CIRCLE:
					// Squares and circles are passed as their bounding box, given as the left/top
					// corner and the right/bottom corner.
					PointF startPointF1 = new PointF(pageAnnotation.left,
							pageAnnotation.top);
					PointF endPointF1 = new PointF(pageAnnotation.right,
							pageAnnotation.bottom);
					PointF[] rectPoints = new PointF[] { startPointF1,
							endPointF1 };
					muPDFCore.addShapeAnnotation(pageAnnotation.mPageNo,
							pageAnnotation.type, rectPoints,
							pageAnnotation.getText(), pageAnnotation.getColor(),
							pageAnnotation.thickness / 2, pageAnnotation.alpha,
							pageAnnotation.getAuthor(),
							pageAnnotation.getCreatedDateInPdfDateFormat());
					break;
				case FREETEXT:
					AppLog.i(TAG, "move 980 typewriter text "
							+ pageAnnotation.getText());
					muPDFCore.addFreeTextAnnotation(pageAnnotation.getText(),
							pageAnnotation.mPageNo, pageAnnotation.left,
							pageAnnotation.top, pageAnnotation.getColor(),
							pageAnnotation.fontType, pageAnnotation.fontSize,
							pageAnnotation.quadding, pageAnnotation.getAuthor(),
							pageAnnotation.getCreatedDateInPdfDateFormat());
					break;
				case HIGHLIGHT:
				case UNDERLINE:
				case STRIKEOUT:
					// The markup's rectangle areas are converted to quad points before the markup
					// is written.
					PointF[] quadPoints = AnnotationParser
							.getQuadPoints(pageAnnotation.getMarkupRectAreas());
					muPDFCore.addMarkupAnnotation(pageAnnotation.mPageNo,
							quadPoints, pageAnnotation.getText(),
							pageAnnotation.type, pageAnnotation.getColor(),
							pageAnnotation.alpha, pageAnnotation.getMarkupText(),
							pageAnnotation.getAuthor(),
							pageAnnotation.getCreatedDateInPdfDateFormat());
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * This method build annotation summary represent all the annotation found
	 * in session
	 * 
	 * @return annotation summary as text
	 */
	public String creatAnnotationSummary() {
		// Each annotation produces a header line, "Page N, <type name> <color name>:", with pages
		// counted from 1, followed by a content line; for example, a highlight on page index 0
		// whose color matches the third palette entry and whose markup text is "foo" gives "Page
		// 1, Highlight (Yellow):" and then "Content: foo".
		StringBuilder builder = new StringBuilder("");

		if (pageCount == 0)
			return builder.toString();
		for (int i = 0; i < pageCount; i++) {
			ArrayList<Annotation> pageAnnotations = ia4annotations.get(i);
			if (pageAnnotations == null || pageAnnotations.size() <= 0)
				continue;
			for (Annotation annotation : pageAnnotations) {
				builder.append("Page " + (i + 1) + ", ");
				builder.append(getAnnotationName(annotation) + " ");
				builder.append(getColorName(annotation));
				builder.append(":");
				builder.append("\n");
				builder.append(getContent(annotation));
				builder.append("\n");
			}

		}

		return builder.toString();

	}

	/**
	 * This method return the content to included in annotation summary
	 * 
	 * @param annotation
	 * @return content as String
	 */
	public String getContent(Annotation annotation) {
		// Notes return their contents unchanged, while typewriter and markup text get a prefix
		// only when they are non-empty; every other case returns an empty string.
		String type = annotation.annotationType();
		if (type.equals("note")) {
			return annotation.contents();
		} else if (type.equals("typewriter")) {
			if (!TextUtils.isEmpty(annotation.contents()))
				return "Comment: " + annotation.contents();
		} else if (type.equals("highlight") || type.equals("underline")
				|| type.equals("strikeout")) {
			if (!TextUtils.isEmpty(annotation.markupText()))
				return "Content: " + annotation.markupText();
		}
		return "";
	}

	/**
	 * Each 0–1 channel is scaled to 0–255 and truncated (for example, 0.5 becomes 127), and the
	 * output alpha is fixed at 255, so palette comparisons ignore transparency.
	 */
	public int getOriginalColor(Annotation.Color color) {
		int R = (int) (color.red * 255.0);
		int G = (int) (color.green * 255.0);
		int B = (int) (color.blue * 255.0);
		int alpha = (int) (color.alpha * 255.0);
		return Color.argb(255, R, G, B);
	}

	/**
	 * This method build Color name to be used in annotation summary based on the
	 * color code used in annotation
	 * 
	 * @param annotation
	 * @return color name as String
	 */
	private String getColorName(Annotation annotation) {
		// The color is checked in turn against entries 0 to 11 of the Constants palette; the first
		// exact match wins, and no match gives an empty string.
		Annotation.Color color = annotation.color();
		int colorcode = getOriginalColor(color);
		if (colorcode == Color.parseColor(Constants.getColors()[0])) {
			return "(Red)";
		} else if (colorcode == Color.parseColor(Constants.getColors()[1])) {
			return "(Orange)";
		} else if (colorcode == Color.parseColor(Constants.getColors()[2])) {
			return "(Yellow)";
		} else if (colorcode == Color.parseColor(Constants.getColors()[3])) {
			return "(Green)";
		} else if (colorcode == Color.parseColor(Constants.getColors()[4])) {
			return "(Blue)";
		} else if (colorcode == Color.parseColor(Constants.getColors()[5])) {
			return "(Purple)";
		} else if (colorcode == Color.parseColor(Constants.getColors()[6])) {
			return "(Pink)";
		} else if (colorcode == Color.parseColor(Constants.getColors()[7])) {
			return "(Green)";
		} else if (colorcode == Color.parseColor(Constants.getColors()[8])) {
			return "(Aqua)";
		} else if (colorcode == Color.parseColor(Constants.getColors()[9])) {
			return "(Black)";
		} else if (colorcode == Color.parseColor(Constants.getColors()[10])) {
			return "(Light Gray)";
		} else if (colorcode == Color.parseColor(Constants.getColors()[11])) {
			return "(White)";
		}
		return "";
	}

	/**
	 * This method build {@link Annotation} type name to be used in annotation
	 * summary
	 * 
	 * @param annotation
	 * @return type name, or null for an unknown type
	 */
	private String getAnnotationName(Annotation annotation) {
		// Maps the session's type strings to display names; any other type returns null.
		String type = annotation.annotationType();
		if (type.equals("ink"))
			return "Line Drawing";
		else if (type.equals("highlight"))
			return "Highlight";
		else if (type.equals("underline"))
			return "Underline";
		else if (type.equals("strikeout"))
			return "Strikeout";
		else if (type.equals("typewriter"))
			return "Typewriter";
		else if (type.equals("square"))
			return "Square";
		else if (type.equals("circle"))
			return "Circle";
		else if (type.equals("arrow"))
			return "Arrow";
		else if (type.equals("note"))
			return "Note";
		return null;
	}

	/**
	 * This method return a list of annotation converted from Ia4 to mupdf
	 * {@link Annotation} for all the existing pages
	 * 
	 * @param pageWidth
	 *            width used to convert between local and server settings
	 * @param pageHeight
	 *            height used to convert between local and server settings
	 * @return converted annotations of all pages
	 */
	public ArrayList<com.rendavan.iannotate.mupdf.Annotation> getAllAnnotations(
			int pageWidth, int pageHeight) {
		// Converts fresh from the session records on every call, so the returned objects are not
		// stored in the annotations cache, although they still carry the delete listener.
		pageSize.x = pageWidth;
		pageSize.y = pageHeight;
		ArrayList<com.rendavan.iannotate.mupdf.Annotation> annotationsList = new ArrayList<com.rendavan.iannotate.mupdf.Annotation>();
		for (int i = 0; i < pageCount; i++) {
			Integer key = Integer.valueOf(i);
			if (ia4annotations.get(key) != null) {
				List<com.rendavan.iannotate.mupdf.Annotation> annotations = AnnotationParser
						.convertToMuPdfAnnotation(ia4annotations.get(key),
								pageWidth, pageHeight);
				if (annotations != null) {
					for (com.rendavan.iannotate.mupdf.Annotation annot : annotations) {
						annot.setOnAnnotationDeleteListener(deleteListener);
					}
					annotationsList.addAll(annotations);
				}
			}
		}
		return annotationsList;
	}

	/**
	 * It return list of all {@link Annotation} for specific page
	 * 
	 * @param page
	 */
	public ArrayList<Annotation> getIA4AnnotationForPage(int page) {
		// Returns the list held in the map, which may be null, so changes made by the caller alter
		// the cache.
		return ia4annotations.get(page);
	}

	public ArrayList<Annotation> getIA4Annotations() {
		return getIA4Annotations(true);
	}

	/**
	 * This method return a list of aggregated Annotation will contain all
	 * anotations within all the pages, each page sorted by position
	 * 
	 * @param bySort
	 *            unused, the annotations are always sorted
	 * @return aggregated annotations
	 */
	public ArrayList<Annotation> getIA4Annotations(boolean bySort) {
		// Pages are sorted in place, so calling this also reorders the cached per-page lists that
		// the summary reads.
		ArrayList<Annotation> ia4annots = new ArrayList<Annotation>();
		if (ia4annotations != null && ia4annotations.size() > 0) {
			for (int i = 0; i < pageCount; i++) {
				ArrayList<Annotation> pageAnnots = ia4annotations.get(i);
				if (pageAnnots == null || pageAnnots.size() <= 0)
					continue;

				Collections.sort(pageAnnots, new Comparator<Annotation>() {

					@Override
					public int compare(Annotation lhs, Annotation rhs) {
						// Orders by ascending rect y, then by ascending x; for example, (x 10, y
						// 5) comes before (x 2, y 8), and with equal y 5, x 2 comes before x 10.
						int result = -1;
						Annotation.Rect lhsrect = lhs.rect();
						Annotation.Rect rhsrect = rhs.rect();
						if (lhsrect.y < rhsrect.y) {
							result = -1;
						} else if (lhsrect.y == rhsrect.y) {
							if (lhsrect.x < rhsrect.x) {
								result = -1;
							} else if (lhsrect.x > rhsrect.x) {
								result = 1;
							} else {
								result = 0;
							}
						} else {
							result = 1;
						}

						return result;
					}
				});
				ia4annots.addAll(pageAnnots);
			}
		}
		return ia4annots;
	}

	/**
	 * This method look for the mupdf {@link Annotation} converted to mupdf
	 * {@link Annotation} from existing aggregated annotations.
	 * 
	 * @param ia4Annot
	 *            annotation to search system for
	 * @return mupdf {@link Annotation} object if found or null if not found
	 */
	public com.rendavan.iannotate.mupdf.Annotation getMuPDFAnnotation(Annotation ia4Annot) {
		AppLog.e(TAG, "Delete getMuPDFAnnotation ia4Annot " + ia4Annot);
		// The cached page is searched first, matching by reference identity with each converted
		// annotation's linked session record.
		int pageNo = ia4Annot.pageIndex();
		com.rendavan.iannotate.mupdf.Annotation annotation = null;
		if (annotations != null && annotations.size() > 0) {
			ArrayList<com.rendavan.iannotate.mupdf.Annotation> pageAnnots = annotations.get(pageNo);
			if (pageAnnots != null && pageAnnots.size() > 0) {
				AppLog.e(TAG, "Delete annotationsize " + pageAnnots.size());
				for (int i = 0; i < pageAnnots.size(); i++) {
					annotation = pageAnnots.get(i);
					if (annotation.getIa4Annotation() == ia4Annot) {
						return annotation;
					}
				}
			}
		}

		// Falling back to getAnnotationForPage converts the page at the last recorded page size if
		// it is not cached; if it was cached, the same list is searched again.
		ArrayList<com.rendavan.iannotate.mupdf.Annotation> pageAnnots = getAnnotationForPage(pageNo,
				pageSize.x, pageSize.y);
		if (pageAnnots != null && pageAnnots.size() > 0) {
			AppLog.e(TAG, "Delete else annotationsize " + pageAnnots.size());
			AppLog.e(TAG,
					"Delete else ia4 annotationsize "
							+ ia4annotations.get(Integer.valueOf(pageNo))
									.size());
			for (int i = 0; i < pageAnnots.size(); i++) {
				annotation = pageAnnots.get(i);

				AppLog.e(TAG,
						"Delete else annotation.getIa4Annotation() "
								+ annotation.getIa4Annotation());
				if (annotation.getIa4Annotation() == ia4Annot) {
					return annotation;
				}
			}
		} else {
			AppLog.e(TAG, "Delete else no annotations ");
		}
		return null;
	}
}
