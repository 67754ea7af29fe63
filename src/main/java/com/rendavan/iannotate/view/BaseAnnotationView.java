/*
 * Holds the shared state of an on-screen annotation view: the bound Annotation, page scale, color,
 * alpha, pen thickness and page size. setProperty stores color, thickness and alpha locally,
 * forwards every recognised property to the annotation as a named event, and schedules a redraw.
 * getProperty reads back only the locally stored values. Subclasses call drawBorder for the dashed
 * selection outline. It draws one rectangle, or eight segments when isExceedingCanvasSize reports
 * the view is too large for the canvas or the annotation too small.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotationbridge.AnnotateCore;
import com.rendavan.iannotate.model.Scale;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.ReaderView;
import com.rendavan.iannotate.util.AppLog;

public abstract class BaseAnnotationView extends View implements AnnotationView {

	private static final String TAG = BaseAnnotationView.class.getSimpleName();

	Annotation annotation;
	/**
	 * Identity scale until setScale runs; refresh resets it to this value.
	 */
	Scale scale = new Scale(1, 1);
	public int thickness = 6;
	/**
	 * Combined with annotationColor through AnnotateCore.getColor whenever either of them changes.
	 */
	int alpha = 1;
	int annotationColor = 0;
	int pageWidth = 0;
	int pageHeight = 0;
	public int annotationIndex = -1;

	/**
	 * Minimum annotation width and height in unscaled units; isExceedingCanvasSize multiplies it
	 * by scale.xScale.
	 */
	protected static final int MIN_SIZE = 15;
	protected static final int EXTRA_SPACE = 4;
	private int selectionDashWidth;
	private int selectionDashGap;

	public BaseAnnotationView(Context context) {
		super(context);
	}

	@Override
	public Annotation getAnnotation() {
		return annotation;
	}

	@Override
	public void setAnnotation(Annotation annot) {
		annotation = annot;
	}

	@Override
	public void setProperty(ReaderView.Property type, Object value) {
		// COLOR and ALPHA both rebuild the color from the current color and alpha pair, so
		// changing either one re-sends the full color event.
		if (type == ReaderView.Property.COLOR) {
			annotationColor = (Integer) value;
			com.rendavan.ia4.Annotation.Color color = AnnotateCore.getColor(
					annotationColor, alpha);
			annotation.fireEvent("color",  (com.rendavan.ia4.Annotation.Color)(color));
		} else if (type == ReaderView.Property.THICKNESS) {
			thickness = (Integer) value;
			annotation.fireEvent("penWidth",  (double) thickness);
		} else if (type == ReaderView.Property.ALPHA) {
			alpha = (Integer) value;
			com.rendavan.ia4.Annotation.Color color = AnnotateCore.getColor(
					annotationColor, alpha);
			annotation.fireEvent("color",  (com.rendavan.ia4.Annotation.Color)(color));
		} else if (type == ReaderView.Property.RECT) {
			com.rendavan.ia4.Annotation.Rect rect = (com.rendavan.ia4.Annotation.Rect)(value);
			annotation.fireEvent("rect", rect);
		} else if (type == ReaderView.Property.PATH) {
			annotation.fireEvent("paths", (Object)(value));
		}
		// Runs for every type, including ones matched by no branch.
		postInvalidate();
	}
	

	@Override
	public Object getProperty(ReaderView.Property type) {
		// -1 is what callers get for RECT, PATH or any other unstored property.
		Object value = -1;
		if (type == ReaderView.Property.COLOR) {
			value = annotationColor;
		} else if (type == ReaderView.Property.THICKNESS) {
			value = thickness;
		} else if (type == ReaderView.Property.ALPHA) {
			AppLog.i(TAG, "@@Alpha " + alpha);
			value = alpha;
		}
		return value;
	}

	@Override
	public void setScale(Scale sc) {
		scale = sc;
	}

	@Override
	public void refresh() {
		setAnnotation(null);
		scale = new Scale(1, 1);
	}

	public void reDraw() {
		invalidate();
	}

	@Override
	public void show() {
		this.setVisibility(VISIBLE);
		this.bringToFront();
	}

	@Override
	public void setPageSize(int w, int h) {
		pageWidth = w;
		pageHeight = h;
	}

	@Override
	public Annotation getAnnotation(boolean cancelled) {
		return null;
	}
	@Override
	public void setClickListener(OnClickListener listener) {

	}
	/**
	 * Returns true when the view is wider or taller than the canvas's maximum bitmap, or when the
	 * scaled annotation box is smaller than MIN_SIZE scaled by xScale. Example: with xScale 2,
	 * minSize is 30, so an annotation 10 units wide becomes 20 px and counts as exceeding.
	 */
	public boolean isExceedingCanvasSize(Canvas canvas) {
		int bitmapWidth = canvas.getMaximumBitmapWidth();
		int bitmapHeight = canvas.getMaximumBitmapHeight();
		boolean exceeds = false;
		int currentWidth = getWidth();
		int currentHeight = getHeight();
		if (currentWidth > bitmapWidth)
			exceeds = true;
		if (currentHeight > bitmapHeight)
			exceeds = true;
		// Annotation bounds are read only when the view fits the canvas.
		if (!exceeds) {
			float left = annotation.left * scale.xScale, top = annotation.top * scale.yScale;
			float right = annotation.right * scale.xScale, bottom = annotation.bottom
					* scale.yScale;
			float w = right - left;
			float h = bottom - top;
			// The same x-based minimum is applied to both width and height.
			int minSize = (int) (MIN_SIZE * scale.xScale);
			if (w < minSize || h < minSize)
				exceeds = true;
		}
		AppLog.i(TAG, "##touch isExceedingCanvasSize " + exceeds);
		return exceeds;
	}
	protected void drawBorder(Canvas canvas) {
		// Dash lengths are re-read from resources on every draw.
		selectionDashWidth = this.getContext().getResources().getDimensionPixelSize(R.dimen.annot_selection_dash_width);
		selectionDashGap = this.getContext().getResources().getDimensionPixelSize(R.dimen.annot_selection_dash_gap);
		Paint border = new Paint();
		border.setAlpha(255);
		// The outline width is fixed at 8 px and does not follow thickness.
		border.setStrokeWidth((float) 8);
		border.setColor(annotationColor);
		border.setStyle(Paint.Style.STROKE);
		border.setPathEffect(new DashPathEffect(new float[] { selectionDashWidth, selectionDashGap }, 0));
		if (isExceedingCanvasSize(canvas)){
			drawRectangle(canvas , new RectF(0, 0, getWidth(), getHeight()) ,border);
		}else{
			canvas.drawRect(0, 0, getWidth(), getHeight(), border);
		}
		
	}
	
	/**
	 * Traces the border clockwise from the top-left corner as eight half-edge lines, splitting
	 * each side at its midpoint. Midpoints and far edges come from width() and height(), so the
	 * rect is expected to start at 0,0, as drawBorder passes it.
	 */
	protected void drawRectangle(Canvas canvas, RectF rect , Paint paint){
		
		PointF start = new PointF (rect.left , rect.top);
		PointF stop = new PointF (rect.width()/2 , rect.top);
		canvas.drawLine(start.x, start.y, stop.x, stop.y,paint);
		start.x = rect.width()/2;
		stop.x = rect.width();
		canvas.drawLine(start.x, start.y, stop.x, stop.y,paint);
		start.x = rect.width();
		stop.y = rect.height()/2;
		canvas.drawLine(start.x, start.y, stop.x, stop.y,paint);
		start.y = rect.height()/2;
		stop.y = rect.height();
		canvas.drawLine(start.x, start.y, stop.x, stop.y,paint);
		start.y = rect.height();
		stop.x = rect.width()/2;
		canvas.drawLine(start.x, start.y, stop.x, stop.y,paint);
		start.x = rect.width()/2;
		stop.x = rect.left;
		canvas.drawLine(start.x, start.y, stop.x, stop.y,paint);
		start.x = rect.left;
		stop.y = rect.height()/2;
		canvas.drawLine(start.x, start.y, stop.x, stop.y,paint);
		start.y = rect.height()/2;
		stop.y = rect.top;
		canvas.drawLine(start.x, start.y, stop.x, stop.y,paint);
		
	}
}
