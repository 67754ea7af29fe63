/*
 * Represents one page annotation as a rectangle in page coordinates plus style, text, dates and
 * path data, and keeps it in step with an Annotation2 model. Constructors or a Parcel fill the
 * fields; applyPageDimension rescales the rectangle, markup rects and paths against the stored
 * mPageWidth and mPageHeight, then replaces those. Freehand paths flow from annotPath through
 * copyToPathArray into patharray, then through reloadPathArrayList into patharraylist, which
 * getPathArrayList hands out with pen color, alpha and width stamped on. fireEvent and delete
 * write changes to the model and post dirty and reload events on the bus.
 */
package com.rendavan.iannotate.mupdf;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rendavan.annotate.AnnotationConverter;
import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.Quad;
import com.rendavan.annotation.Vec2;
import com.rendavan.annotation.Vec4;
import com.rendavan.iannotate.DrawingPointF;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.FlagEvent;
import com.rendavan.iannotate.eventbus.IndexEvent;
import com.rendavan.iannotate.model.PointF2;
import com.rendavan.iannotate.model.RangeListener;
import com.rendavan.iannotate.util.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The inherited left, top, right and bottom are the annotation bounds in the coordinate space of
 * mPageWidth by mPageHeight.
 */
public class Annotation extends RectF implements Parcelable {
	private static final String TAG = Annotation.class.getSimpleName();

	/**
	 * These int codes equal the value and ordinal of the matching Type constant, so
	 * Type.values()[code] yields that type.
	 */
	public static final int UNKNOWN_VAL = 27;
	public static final int TEXT_VAL = 0;
	public static final int LINK_VAL = 1;
	public static final int TYPEWRITER_VAL = 2; // Free Text
	public static final int LINE_VAL = 3;
	public static final int SQUARE_VAL = 4;
	public static final int CIRCLE_VAL = 5;
	public static final int POLYGON_VAL = 6;
	public static final int POLYLINE_VAL = 7;
	public static final int HIGHLIGHT_VAL = 8;
	public static final int UNDERLINE_VAL = 9;
	public static final int SQUIGGLY_VAL = 10;
	public static final int STRIKEOUT_VAL = 11;
	public static final int STAMP_VAL = 12;
	public static final int CARET_VAL = 13;
	public static final int INK_VAL = 14;
	public static final int POPUP_VAL = 15;
	public static final int FILEATTACHMENT_VAL = 16;
	public static final int SOUND_VAL = 17;
	public static final int MOVIE_VAL = 18;
	public static final int WIDGET_VAL = 19;
	public static final int SCREEN_VAL = 20;
	public static final int PRINTERMARK_VAL = 21;
	public static final int TRAPNET_VAL = 22;
	public static final int WATERMARK_VAL = 23;
	public static final int A3D_VAL = 24;
	public static final int SHAPE_VAL = 25; // shape includes: line, ink,
											// rectangle and circle
	public static final int MARKUP_VAL = 26;
	public static final String NOTE = "note";
	public static final String ARROW = "arrow";
	public static final String CIRCLE = "circle";
	public static final String SQUARE = "square";
	public static final String HIGHLIGHT = "highlight";
	public static final String UNDERLINE = "underline";
	public static final String STRIKEOUT = "strikeout";
	public static final String INK = "ink";
	public static final String TYPEWRITER = "typewriter";
	/**
	 * The quoted D: is a literal prefix; Z parses and prints offsets such as +0500, with no
	 * apostrophes.
	 */
	private static final String DATE_PATTERN = "'D:'yyyyMMddHHmmssZ";

	public boolean isSelected;
	/**
	 * Constructors fill this from their rotation argument, and delete passes it to the delete
	 * listener.
	 */
	public int mPageNo;
	public int mAnnotIndex;
	public int mPageWidth;
	public int mPageHeight;
	public int fontSize;
	public float colorR;
	public float colorG;
	public float colorB;
	public final Type type;
	/**
	 * Copies of annotPath built by copyToPathArray; annotPath stays the source that
	 * applyPageDimension rescales.
	 */
	public PathArray[] patharray = null;
	public PathArray[] annotPath = null;
	/**
	 * Holds the same PathArray objects as patharray, in order; it stays null until
	 * reloadPathArrayList runs.
	 */
	public ArrayList patharraylist = null;
	/**
	 * Constructors that take a drawing width set this to twice that width, so a width of 3 gives
	 * 6.
	 */
	public int thickness = 4;
	private int drawingWidth = 2;
	public int alpha = 255;
	public String fontType = "Helvetica";
	public int quadding = 0;
	private PointF[] quadPoints = null;
	private String text;
	private String localTag = "";
	private String author;
	private String creationDate;
	/**
	 * Holds RectF entries in page coordinates, rescaled by applyPageDimension only for highlight,
	 * underline and strikeout.
	 */
	private List markupRectPoints;
	private String markupText;
	RangeListener onAnnotationDeleteListener = null;
	/**
	 * With no model set, fireEvent does nothing and delete only notifies the listener.
	 */
	private Annotation2 ia4Annotation;
	private long createdDate;
	private long lastModifiedDate;
	private Date modifiedDate;

	/**
	 * Rebuilds an Annotation through the Parcel constructor, which reads fields in the order
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Annotation createFromParcel(Parcel parcel) {
			return new Annotation(parcel);
		}

		@Override
		public Annotation[] newArray(int i) {
			return new Annotation[i];
		}
	};
	public static boolean isFreeText(Type selectedType) {
		// Only FREETEXT counts as free text.
		boolean result = (selectedType == Type.FREETEXT) ? true : false;
		return result;
	}
	public static boolean isShape(Type selectedType) {
		// The SHAPE constant itself is not matched; only INK, LINE, CIRCLE and SQUARE are.
		boolean result = (selectedType == Type.INK || selectedType == Type.LINE
						|| selectedType == Type.CIRCLE || selectedType == Type.SQUARE) ? true
						: false;
		return result;
	}

	public Annotation(String text, String fontType, float left, float top,
			float right, float bottom, int annotationType, float colorR,
			float colorG, float colorB, float colorA, int fontSize,
			int rotation, int pagewidth, int pageheight, int quadding) {
		super(left, top, right, bottom);
		this.fontType = fontType;
		// -1 maps to UNKNOWN; any other code indexes Type.values(), so a code above 27 or below -1
		// throws ArrayIndexOutOfBoundsException.
		type = (annotationType == -1) ? Type.UNKNOWN : Type.values()[annotationType];
		this.text = text;
		this.colorR = colorR;
		this.colorG = colorG;
		this.colorB = colorB;
		// Opacity in 0..1 becomes 0..255 by truncation, so 0.5 gives 127.
		this.alpha = (int) (colorA * 255.0);
		DebugLog.info();
		this.fontSize = fontSize;
		mPageHeight = pageheight;
		mPageWidth = pagewidth;
		mPageNo = rotation;
		this.quadding = quadding;

		if (type == Type.STRIKEOUT) {
			new StringBuilder("Markup Annotation color=")
			.append(getColor());
			DebugLog.info();
		}
	}

	public Annotation(String text, float left, float top, float right,
			float bottom, int annotationType, float colorR, float colorG,
			float colorB, float colorA, int fontSize, int drawingWidth,
			int rotation, int pagewidth, int pageheight) {
		this(text, "Helvetica", left, top, right, bottom, annotationType,
				colorR, colorG, colorB, colorA, fontSize, rotation, pagewidth,
				pageheight, 0);
		this.drawingWidth = drawingWidth;
		// Delegating passes no drawing width, so the width and its doubled thickness are set here
		// afterwards.
		thickness = this.drawingWidth * 2;

		new StringBuilder("rectangle : left")
		.append(left)
		.append(" top:")
		.append(top)
		.append("right :")
		.append(right)
		.append("bottom :")
		.append(bottom);
		DebugLog.debug();
	}
	
	public Annotation(String text, float left, float top, float right,
			float bottom, int annotationType, Object paths, int lineWidth,
			float colorR, float colorG, float colorB, float colorA,
			int rotation, int pagewidth, int pageheight) {
		super(left, top, right, bottom);
		type = (annotationType == -1) ? Type.UNKNOWN : Type.values()[annotationType];
		// Throws ClassCastException unless paths is a PathArray array; the copy then fills
		// patharray.
		annotPath = (PathArray[]) paths;
		copyToPathArray();
		this.colorR = colorR;
		this.colorG = colorG;
		this.colorB = colorB;
		this.drawingWidth = lineWidth;
		thickness = this.drawingWidth * 2;
		alpha = (int) (colorA * 255.0);

		this.text = text;
		mPageNo = rotation;
		mPageHeight = pageheight;
		mPageWidth = pagewidth;
	}

	/**
	 * Fields not stored in the Parcel, such as alpha, page size, paths and the model link, keep
	 * their initial values.
	 */
	public Annotation(Parcel src) {
		text = src.readString();
		thickness = src.readInt();
		colorR = src.readFloat();
		colorG = src.readFloat();
		colorB = src.readFloat();
		left = src.readFloat();
		top = src.readFloat();
		right = src.readFloat();
		bottom = src.readFloat();
		// Reads the ordinal written by writeToParcel; changing the enum order breaks previously
		// written parcels.
		type = Type.values()[src.readInt()];
		author = src.readString();
		creationDate = src.readString();
	}

	private void copyToPathArray() {
		try {
			if (annotPath != null) {
				// Each entry is rebuilt from its source's getObject() so patharray holds separate
				// PathArray objects.
				patharray = new PathArray[annotPath.length];
				for (int i = 0; i < annotPath.length; i++) {
					PathArray srcPathArray = annotPath[i];
					PathArray destPathArray = new PathArray(
							srcPathArray.getObject());
					patharray[i] = destPathArray;
				}
			}
		} catch (Exception e) {
			DebugLog.error();
		}
	}

	private void reloadPathArrayList() {
		int i = 0;
		if (patharray != null) {
			// A new list is built on each call, so earlier lists handed out are not updated by
			// later reloads.
			patharraylist = new ArrayList();
			// Each path needs at least one point, because the pen settings are stored on its first
			// point only.
			for (i = 0; i < patharray.length; i++) {
				((DrawingPointF)patharray[i].pointArray.get(0)).penType=getColor();
				((DrawingPointF)patharray[i].pointArray.get(0)).penColor=alpha;
				((DrawingPointF)patharray[i].pointArray.get(0)).penWidth=thickness;
				new StringBuilder("## Alpha annotation getPathArrayList ")
				.append(alpha);
				DebugLog.debug();
				patharraylist.add(patharray[i]);
			}
		}
	}
	
	/**
	 * Calls removeScale on each path in patharraylist with the zoom centre and factors; it does
	 * nothing before that list exists.
	 */
	public void setPath(PointF2 zoomCenter, float zoomFactorX, float zoomFactorY){
		if(patharraylist!=null){
			for(PathArray pa : (ArrayList<PathArray>)patharraylist)
				pa.removeScale(zoomCenter.x, zoomCenter.y, zoomFactorX, zoomFactorY);
		}
	}
	public void applyPageDimension(int pagewidth, int pageheight) {
		new StringBuilder("##Render applypd 0 left ")
		.append(left).append(",").append(top).append(",")
		.append(right).append(",").append(bottom);
		DebugLog.debug();
		// Scales by the ratio of new to stored size: left 100 on a stored width of 500 becomes 200
		// for a new width of 1000.
		left = (left / mPageWidth) * pagewidth;
		top =  (top / mPageHeight) * pageheight;
		right = (right / mPageWidth) * pagewidth;
		bottom = (bottom / mPageHeight) * pageheight;
		new StringBuilder("##Render applypd 1 left ").append(left)
		.append(",").append(top).append(",")
		.append(right).append(",").append(bottom);
		DebugLog.debug();
		// Ink and line paths are rescaled in annotPath and then recopied, so patharray and
		// patharraylist reflect the new size.
		if (type == Type.INK && annotPath != null) {
			// patharray apply dimesion;
			for (int i = 0; i < annotPath.length; i++)
				annotPath[i].applyDimesion(mPageWidth, mPageHeight, pagewidth,
						pageheight);
			copyToPathArray();
			reloadPathArrayList();
		} else if (type == Type.LINE && annotPath != null) {
			for (int i = 0; i < annotPath.length; i++)
				annotPath[i].applyDimesion(mPageWidth, mPageHeight, pagewidth,pageheight);

			copyToPathArray();
			reloadPathArrayList();
		} else if (type == Type.HIGHLIGHT || type == Type.UNDERLINE || type == Type.STRIKEOUT) {
			if (markupRectPoints != null) {
				for (RectF rect : (List<RectF>) markupRectPoints) {
					rect.left = (rect.left / mPageWidth) * pagewidth;
					rect.top = (rect.top / mPageHeight) * pageheight;
					rect.right = (rect.right / mPageWidth) * pagewidth;
					rect.bottom = (rect.bottom / mPageHeight) * pageheight;
				}
			}
		}

		// Stored size is replaced only after all scaling, because every formula above divides by
		// the old size.
		mPageWidth = pagewidth;
		mPageHeight = pageheight;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(text);
		dest.writeInt(thickness);
		dest.writeFloat(colorR);
		dest.writeFloat(colorG);
		dest.writeFloat(colorB);
		dest.writeFloat(left);
		dest.writeFloat(top);
		dest.writeFloat(right);
		dest.writeFloat(bottom);
		// Written as an ordinal; the Parcel constructor must read fields in exactly this order.
		dest.writeInt(type.ordinal());
		dest.writeString(author);
		dest.writeString(creationDate);
	}

	public void setColor(int color) {
		// Takes the RGB bytes of a packed color and ignores its alpha bits: 0xFF8040 gives R 1.0,
		// G about 0.502, B about 0.251.
		colorR = (float) (((color >> 16) & 0xFF) / 255.0);
		colorG = (float) (((color >> 8) & 0xFF) / 255.0);
		colorB = (float) ((color & 0xFF) / 255.0);

		new StringBuilder("R :")
		.append(colorR)
		.append(" G: ")
		.append(colorG)
		.append(" B: ")
		.append(colorB);
		DebugLog.info();
	}
	
	public enum Type {
		TEXT(0), LINK(1), FREETEXT(2), LINE(3), SQUARE(4), CIRCLE(5), POLYGON(
				6), POLYLINE(7), HIGHLIGHT(8), UNDERLINE(9), SQUIGGLY(10), STRIKEOUT(
				11), STAMP(12), CARET(13), INK(14), POPUP(15), FILEATTACHMENT(
				16), SOUND(17), MOVIE(18), WIDGET(19), SCREEN(20), PRINTERMARK(
				21), TRAPNET(22), WATERMARK(23), A3D(24), SHAPE(25), MARKUP(26), UNKNOWN(27);

		private final int value;

		private Type(int value) {
			this.value = value;

		}

		public final int getValue() {
			return value;
		}

		/**
		 * Ranks the code passed in, not this constant: free text and stamp give 4, line, ink,
		 * square and circle 3, highlight 2, underline and strikeout 1, any other code 5.
		 */
		public final int getPriority(int type) {
			switch (type) {
			case 2: //FREETEXT
			case 12: //STAMP
				return 4;
			case 3: //LINE
			case 14: //INK
			case 4: //SQUARE
			case 5: //CIRCLE
				return 3;
			case 8: //HIGHLIGHT
				return 2;
			case 9: //UNDERLINE
			case 11: //STRIKEOUT
				return 1;
			default:
				return 5;
			}
		}
	}

	public void setLocalTag(String localTag) {
		this.localTag = localTag;
	}

	public String getLocalTag() {
		return localTag;
	}

	public void fireEvent(String propertyName, Object value) {
		if (this.ia4Annotation != null) {
			boolean reload = false;
			// The Quad carries red, green, blue and opacity in 0..1 as left, top, right and
			// bottom; opacity is turned into the 0..255 alpha.
			if (propertyName.equals("color")) {
				Quad quad = (Quad) value;
				this.ia4Annotation.setValue(quad.toList(), "color");
				this.ia4Annotation.touchLastModified();
				this.colorR = (float) quad.left;
				this.colorG = (float) quad.top;
				this.colorB = (float) quad.right;
				alpha = (int) (quad.bottom * 255);

				reload = true;
			} else if (propertyName.equals("penWidth")) {
				// The model stores half the value while thickness keeps the whole, matching
				// thickness being twice the drawing width.
				this.ia4Annotation.setPenWidth(((Double) value) / 2);
				thickness = (int) ((Double) (value)).intValue();
			} else if (propertyName.equals("rect")) {
				Vec4 vec4 = (Vec4) value;
				this.ia4Annotation.setValue(vec4.toList(), "rect");
				this.ia4Annotation.touchLastModified();
				// The Vec4 holds x, y, width and height as page fractions: x 0.1 and width 0.5 on
				// a 600 wide page give left 60 and right 360.
				left = (float) (vec4.x * mPageWidth);
				top = (float) (vec4.y * mPageHeight);
				double width = (vec4.z * mPageWidth);
				double height = (vec4.w * mPageHeight);
				right = (float) (left + width);
				bottom = (float) (top + height);
				// Ink and line bounds changes post no reload event.
				reload = (type == Type.INK || type == Type.LINE) ? false : true;
			} else if (propertyName.equals("paths")) {
				this.ia4Annotation.setPaths((List) value);
				// Replaces annotPath only; patharray is refreshed when copyToPathArray next runs.
				annotPath = AnnotationConverter.toPathArrays((List) value,
						mPageWidth, mPageHeight);
				reload = true;
			} else if (propertyName.equals("linePoint1")) {
				this.ia4Annotation.setLinePoint1((Vec2) value);
			} else if (propertyName.equals("contents")) {
				this.ia4Annotation.setContents((String) value);
				this.text = (String)value;
			} else if (propertyName.equals("linePoint2")) {
				this.ia4Annotation.setLinePoint2((Vec2) value);

				// Rebuilds the line as one path of two points from the model's current endpoints.
				List paths = new ArrayList();
				List points = new ArrayList();
				points.add(this.ia4Annotation.getLinePoint1());
				points.add(this.ia4Annotation.getLinePoint2());
				paths.add(points);

				annotPath = AnnotationConverter.toPathArrays(paths, mPageWidth,
						mPageHeight);
				reload = true;
			} else if (propertyName.equals("fontSize")) {
				this.ia4Annotation.setFontSize(((Double) value).doubleValue());
				fontSize = ((Double) value).intValue();
			}

			// Every property, including unrecognised ones, refreshes the modified time and posts
			// the dirty event below.
			lastModifiedDate = this.ia4Annotation.getLastModified().getTime();
			
			FlagEvent dirtyDocumentEvent = new FlagEvent();
			dirtyDocumentEvent.enabled = true;
			dirtyDocumentEvent.page = this.ia4Annotation.getRevision();
			BusProvider.getBus().post(dirtyDocumentEvent);

			if (reload) {
				BusProvider.getBus().post(
						new IndexEvent(this.ia4Annotation.getPage()));
			}
		}
	}

	public void delete() {
		if (this.ia4Annotation != null) {
			Annotation2 ia4Annotation = this.ia4Annotation;
			// detach from the owning document, then mark the record deleted so the change syncs
			if (ia4Annotation.container != null) {
				ia4Annotation.container.removeAnnotation(ia4Annotation);
			}
			ia4Annotation.backend.markDeleted();
		}

		// The listener gets the page number and index even when no model is attached.
		if (onAnnotationDeleteListener != null) {
			onAnnotationDeleteListener.onRangeSelected(mPageNo, mAnnotIndex);
		}
		// with no model, no stored record changes
		if (this.ia4Annotation == null)
			return;

		FlagEvent dirtyDocumentEvent = new FlagEvent();
		dirtyDocumentEvent.enabled = true;
		dirtyDocumentEvent.page = this.ia4Annotation.getRevision();
		BusProvider.getBus().post(dirtyDocumentEvent);

		BusProvider.getBus().post(new IndexEvent(this.ia4Annotation.getPage()));
	}

	public void setOnAnnotationDeleteListener(
			RangeListener onAnnotationDeleteListener) {
		this.onAnnotationDeleteListener = onAnnotationDeleteListener;
	}

	public int getColor() {
		// Alpha is fixed at 255 here; opacity lives in the separate alpha field. 0.5 in a channel
		// truncates to 127.
		return Color.argb(255, (int) (255 * colorR), (int) (255 * colorG),
				(int) (255 * colorB));
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public String getText() {
		// Null and empty text both come back as an empty string.
		return TextUtils.isEmpty(text) ? "" : text;
	}
	public void setText(String tm) {
		text=tm;
	}

	public ArrayList getPathArrayList() {
		// An existing list is returned after its first points get the current color, alpha and
		// thickness stamped on.
		if (patharraylist != null) {
			if (patharray != null && patharray.length > 0) {
				for (int i = 0; i < patharray.length; i++) {
					((DrawingPointF)patharray[i].pointArray.get(0)).penType=getColor();
					((DrawingPointF)patharray[i].pointArray.get(0)).penColor=alpha;
					((DrawingPointF)patharray[i].pointArray.get(0)).penWidth=thickness;
					new StringBuilder("## Alpha annotation getPathArrayList ")
					.append(alpha);
					DebugLog.debug();
				}
			}
			return patharraylist;

		} else {
			DebugLog.debug();
			// With no list yet it is built from patharray; if patharray is null or empty the
			// result is null.
			if (patharray != null && patharray.length > 0) {
				reloadPathArrayList();
			}
			return patharraylist;

		}

	}

	public void setAnnotationPath(PathArray[] paths) {
		annotPath = paths;
		copyToPathArray();
		reloadPathArrayList();
	}

	public void setAuthor(Object value) {

		this.author = (String) value;
		new StringBuilder("Author = ").append(author);
		DebugLog.debug();
	}

	public void setCreatedDateStr(Object value) {
		new StringBuilder("Created Date: ").append(value);
		DebugLog.debug();

		if (value == null) { // PDF does not have created date
			// Do nothing
		} else if (((String) value).isEmpty()) { // PDF has created date but it
													// is empty
			long currentDate = new Date().getTime();
			new StringBuilder(
					"Created date is empty. Setting current date as created date ( ")
					.append(new Date(currentDate)).append(")");
			DebugLog.debug();
			createdDate = currentDate;
		} else {
			// Removing apostrophes turns PDF offsets written like +05'00' into +0500, which the Z
			// in the pattern parses.
			String dateString = ((String) value).replace("'", "");
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
			try {
				// A parse failure is logged and leaves createdDate unchanged; a null value also
				// leaves it unchanged.
				createdDate = sdf.parse(dateString).getTime();
				new StringBuilder("createdDate = ").append(createdDate);
				DebugLog.info();
			} catch (ParseException e) {
				DebugLog.error();
			}
		}
	}
	public void setCreatedDate(long cDate) {
		this.createdDate = cDate;
	}
	public void setLastModifiedDateStr(Object value) {
		new StringBuilder("Last Modified Date: ").append(value);
		DebugLog.debug();

		if (value == null) { // PDF does not have last modified date
			// Do nothing
		} else if (((String) value).isEmpty()) { // PDF has last modified date
													// but it is empty
			new StringBuilder(
					"Last modified date is empty. Setting created date as last modified date ( ")
					.append(new Date(createdDate)).append(")");
			DebugLog.debug();

			// Falls back to createdDate, so setCreatedDateStr must run first for this fallback to
			// hold a parsed value.
			lastModifiedDate = createdDate;
		} else {
			String dateString = ((String) value).replace("'", "");
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
			try {
				lastModifiedDate = sdf.parse(dateString).getTime();
			} catch (ParseException e) {
				DebugLog.error();
			}
		}
	}
	public void setLastModifiedDate(long lDate) {
		this.lastModifiedDate = lDate;
	}

	public String getAuthor() {
		// Null or empty author reads back as a fixed default name.
		return TextUtils.isEmpty(author) ? "iAnnotate-user" : author;
	}

	public void setMarkupRectAreas(List reactAreas) {
		this.markupRectPoints = reactAreas;
	}

	public void setMarkupText(Object value) {
		markupText = (String) value;
	}

	public List getMarkupRectAreas() {
		return markupRectPoints;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public long getLastModifiedDate() {
		return lastModifiedDate;
	}

	/**
	 * Formats the stored millisecond time with DATE_PATTERN, so the result starts with D: and has
	 * no apostrophes in its offset.
	 */
	public String getCreatedDateInPdfDateFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		String date = sdf.format(new Date(createdDate));
		return date;
	}

	public String getLastModifiedDateInPdfDateFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		String date = sdf.format(new Date(lastModifiedDate));
		return date;
	}

	public String getMarkupText() {
		return TextUtils.isEmpty(markupText) ? "" : markupText;
	}

	public void setIa4Annotation(Annotation2 ia4Annotation) {
		this.ia4Annotation = ia4Annotation;
	}
	public Annotation2 getIa4Annotation() {
		return ia4Annotation;
	}
	public void setQuadding(int quadding) {
		this.quadding = quadding;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setQuadPoints(Object quadPoints) {
		this.quadPoints = (PointF[]) quadPoints;
	}

	public PointF[] getQuadPoints() {
		return quadPoints;
	}

	public Date getDate() {
		return new Date();
	}

}
