/*
 * Holds one search hit: its kind, the matched text, the page number and a selection rectangle,
 * plus an optional annotation.
 */
package com.rendavan.iannotate.model;

import android.graphics.RectF;

import com.rendavan.ia4.Annotation;

public class SearchResultItem {
	/**
	 * Holds one of the RESULT_TYPE_ constants below; the constructor does not check the value it
	 * is given.
	 */
	public int resultType;
	public static final int RESULT_TYPE_NONE=0;
	public static final int RESULT_TYPE_CONTENT=1;
	public static final int RESULT_TYPE_ANNOTATION=2;
	public String text;
	public int pageNumber;
	public RectF selectBox;
	/**
	 * Uses the ia4 Annotation type, not the mupdf one, and stays null until setAnnotation is
	 * called.
	 */
	public Annotation annotation = null;

	public SearchResultItem(int _resultType, String _txt, int _pageNumber, RectF _searchBox) {
		resultType = _resultType;
		text = _txt;
		pageNumber = _pageNumber;
		selectBox = _searchBox;
	}

	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}

}
