/*
 * Declares the operations a PDF page view offers: page and scale setup, bitmap release, text
 * selection and copy, markup, freehand drawing with undo and redo, erasing, and annotation
 * selection or deletion. The Mode enum tells several of these calls which interaction is meant,
 * and Hit reports what a tap struck.
 */
package com.rendavan.iannotate.mupdf;

import android.graphics.PointF;
import android.graphics.RectF;

import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.model.PointF2;

public interface MuPDFView {
	/**
	 * Result of passClickEvent, telling whether a tap at x, y struck a widget, an annotation, or
	 * nothing.
	 */
	public static enum Hit {
		Nothing, Widget, Annotation
	};

	/**
	 * Passed to markupText, selectWord, selectText, startDraw, setProperty, setModeType and
	 * onActionDone; each markup and shape kind has a matching Edit constant.
	 */
	public static enum Mode {
		Viewing,
		Selecting,
		Drawing,
		Text,
		Ink,
		EditingInk, 
		FreeText,
		Erase, MarkupHighlight,
		MarkupHighlightEdit,
		MarkupStrikeOut, MarkupStrikeOutEdit,
		MarkupUnderline, MarkupUnderlineEdit,
		LineShape, LineShapeEdit,
		SquareShape, SquareShapeEdit,
		CircleShape, CircleShapeEdit,
		Searching, ZoomInk
	};
	
	public static enum TypewriterStatus {
		INPUT,
		ADDED,
		CANCELED,
		INVIEW,
	}
	
	void dismissPopup();
	boolean dismissPopup(boolean annotation);
	void releaseResources();
	void releaseBitmaps();
	void blank(int page);
	void setPage(int page, PointF size);
	void setScale(float scale);
	void updateHq(boolean update);
	void removeHq();
	int getPage();
	void update();
	void deselectText();
	String copySelection();
	void setSearchBoxes(RectF searchBoxes[]);
	void setChangeReporter(Runnable reporter);
	LinkInfo hitLink(float x, float y);
	boolean isHitShapeAnnotation(float x, float y);
	PointF2 getCurrentScale();
	boolean markupSelection(Annotation.Type type);
	void markupText(float top, float left, float right, float bottom,
			Mode type);
	RectF selectWord(PointF point, Mode type);
	RectF selectText(float touchX, float touchY, int b, Mode type);
	void startDraw(float x, float y, Mode type);
	void continueDraw(float x, float y);
	void cancelDraw();
	boolean saveDraw();
	boolean saveDraw(CompletionCallback ctx);
	boolean undo();
	boolean redo();
	void setLinkHighlighting(boolean f);
	void setModeType(Mode mode);
	Annotation.Type getSelectedAnnotationType();
	void showHandle();
	void hideHandles();
	boolean deselectAnnotation(boolean modifyState);
	/**
	 * Completion is reported through onComplete rather than a return value.
	 */
	void deleteSelectedAnnotation(boolean modifyState, CompletionCallback onComplete);
	void addTextAnnotation(String text, float x, float y);
	void onEraseStart(float x, float y);
	void onEraseComplete(float x, float y);
	void erase(float x, float y);
	Hit passClickEvent(float x, float y);
	void setProperty(ReaderView.Property property, Object value, Mode type);
	void showTextPopup(float x, float y);
	void updateMarkupColor(int type, int color);
	void reDraw();
	/**
	 * Takes the mode being finished, whether to save the drawing, and a callback to run on
	 * completion.
	 */
	void onActionDone(Mode mode, boolean saveDraw,
			CompletionCallback onComplete);
	int getAnnotationIndex();
	void onScaleBegin();
	void onScaleEnd();
	void onDrawComplete();
}
