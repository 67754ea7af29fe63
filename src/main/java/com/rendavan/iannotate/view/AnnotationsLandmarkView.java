/*
 * Draws one colored marker for each supported annotation along the right edge of a tall strip, at
 * a height set by the annotation's page and its y position within that page. loadAnnotations
 * filters the list, rebuilds the marker children in the order of the filtered list, then posts a
 * LandmarkLayoutTask 10 ms later. onLayout pairs child i with annotations entry i, so the children
 * and the list must stay in step. No marker is placed while totalPages is zero or negative, and
 * reset clears the page count, the list and every marker.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.annotate.AnnotationConverter;
import com.rendavan.annotation.Annotation2;
import com.rendavan.iannotate.mupdf.Annotation;

import java.util.ArrayList;

public class AnnotationsLandmarkView extends ViewGroup {

	private static final String TAG = AnnotationsLandmarkView.class
			.getSimpleName();

	private int pageIndex = 0;

	private int totalPages;

	/**
	 * Filtered Annotation2 entries; index i here matches child view i, and onLayout depends on
	 * that pairing.
	 */
	private ArrayList annotations;
	
	public AnnotationsLandmarkView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnnotationsLandmarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnnotationsLandmarkView(Context context) {
		super(context);
	}

	/**
	 * Adds one LandmarkView per filtered annotation, colored through AnnotationConverter and
	 * appended in list order, which keeps child indices equal to list indices.
	 */
	private void addMarkerViews() {

		for (Object obj : annotations) {
			Annotation2 a = (Annotation2) obj;
			LandmarkView lv = new LandmarkView(getContext());
			lv.setColor(AnnotationConverter.getColor(a));
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lv.setLayoutParams(lp);
			addView(lv);
		}
	}
	
	/**
	 * Rebuilds annotations in place and keeps only the ten listed types, so there can be fewer
	 * markers than input entries.
	 */
	private void filterAnnotations(ArrayList list) {
	if (annotations == null) {
		annotations = new ArrayList();
	} else {
		annotations.clear();
	}
	
	for(Object obj : list) {
		Annotation2 a = (Annotation2) obj;
		Annotation.Type type = AnnotationConverter.parseType(a.getAnnoType());
		if (type == Annotation.Type.TEXT ||
				type == Annotation.Type.FREETEXT ||
				type == Annotation.Type.LINE ||
				type == Annotation.Type.INK ||
				type == Annotation.Type.SQUARE ||
				type == Annotation.Type.CIRCLE ||
				type == Annotation.Type.STRIKEOUT ||
				type == Annotation.Type.HIGHLIGHT ||
				type == Annotation.Type.UNDERLINE ||
				type == Annotation.Type.STAMP
				) {
			annotations.add(a);
		}
	}
	
	}
	public final void reset() {
		totalPages = 0;
		annotations = null;
		removeAllViews();
		invalidate();
	}
	
	/**
	 * The Handler is bound to the calling thread's looper, so the layout task runs on that thread
	 * after the 10 ms delay.
	 */
	public final void loadAnnotations(ArrayList annots) {
		filterAnnotations(annots);
		removeAllViews();
		addMarkerViews();
		Handler h = new Handler();
		h.postDelayed(new LandmarkLayoutTask(this), 10); 
	}
	
	public int getTotalPages() {
		return totalPages;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (totalPages <= 0) return;
		// factor is pixels per page. With a 1000 px height and 10 pages it is 100, so a page-3
		// annotation with rect y 0.5 lands at 3*100 + 0.5*100 = 350.
		float factor = (float)getMeasuredHeight()/(float)totalPages;
		int viewCount = getChildCount();
		for (int i = 0; i < viewCount; i++) {
			View v = getChildAt(i);
			int markerY = 0;
			Annotation2 a = (Annotation2) annotations.get(i);
			int y = (int) (a.getRect().y * factor);
			markerY = (int) (((float)a.getPage()* (float)factor) + (float)y); 
			// A marker that would run past the bottom is shifted up until its lower edge sits on
			// the strip's bottom edge.
			if ((markerY + v.getMeasuredHeight()) > getMeasuredHeight()) {
				int diff = (int) ((markerY + v.getMeasuredHeight()) - getMeasuredHeight());
				markerY -= diff;
			}
			// Markers are right-aligned, each flush with the strip's right edge.
			int markerX = (int)getMeasuredWidth() - v.getMeasuredWidth();
			v.layout(markerX, markerY, markerX + v.getMeasuredWidth(),
					markerY + v.getMeasuredHeight());
			v.setY(markerY);

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each non-GONE marker is measured before the default measure, because onLayout reads the
		// markers' measured sizes.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if (v.getVisibility() != View.GONE) {
				measureChild(v, widthMeasureSpec, heightMeasureSpec);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
	}

	public void setAnnotationsList(ArrayList list) {
		this.filterAnnotations(list);
	}

	public void setTotalPages(int pageCount) {
		// A new page count rebuilds the markers, and their positions follow on the next layout
		// pass.
		this.totalPages = pageCount;
		removeAllViews();
		addMarkerViews();
	}

}
