package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotate.AnnotationCreator;
import com.rendavan.annotation.Quad;
import com.rendavan.annotation.Vec4;
import com.rendavan.iannotate.model.PointF2;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.ReaderView.Property;
import com.rendavan.iannotate.util.DebugLog;

/**
 * Base view for one annotation on a page. Property changes from the toolbar are forwarded to the
 * annotation as events, then the view redraws.
 */
public abstract class AnnotationView extends View implements AnnotationHost {
	private static final String TAG = AnnotationView.class.getSimpleName();

	Annotation annotation;

	PointF2 scale = new PointF2(1, 1);
	public int penWidth = 6;

	int alpha = 1;
	int color = 0;
	private int dashWidth; // width of the dash-line selection border;
	private int dashGap; // gap width for the dash-line selection border;

	int offsetX = 0;
	int offsetY = 0;
	public int selectedIndex = -1;

	Bitmap commentBitmap;
	Paint commentPaint;

	public AnnotationView(Context context) {
		super(context);
	}

	/**
	 * Draws the outline of the rectangle as eight separate line segments.
	 * 
	 * @param canvas
	 * @param r
	 *            dimension of the view
	 * @param paint
	 *            paint to use when drawing lines
	 */
	protected static void drawSelectionBox(Canvas canvas, RectF r, Paint paint) {
		// Midpoints come from width and height alone, so r is expected to start at (0, 0), as
		// drawDashedSelection passes it. The path runs clockwise from the top-left corner, two
		// segments per side.
		PointF start, end;
		start = new PointF(r.left, r.top);
		end = new PointF(r.width() / 2, r.top);
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);

		start.x = r.width() / 2;
		end.x = r.width();
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);

		start.x = r.width();
		end.y = r.height() / 2;
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);

		start.y = r.height() / 2;
		end.y = r.height();
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);

		start.y = r.height();
		end.x = r.width() / 2;
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);

		start.x = r.width() / 2;
		end.x = r.left;
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);

		start.x = r.left;
		end.y = r.height() / 2;
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);

		start.y = r.height() / 2;
		end.y = r.top;
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);
	}

	@Override
	public void dismissEditing() {
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	@Override
	public Annotation getAnnotation() {
		return annotation;
	}

	public Annotation getAnnotationOrNull() {
		return null;
	}

	@Override
	public final void onPositionChanged(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * subclasses that are interested in events for changes in annotation
	 * properties should override this method
	 */
	@Override
	public void onPropertyChanged(Property prop, Object value) {
		// annotation must be set through setAnnotation before any property arrives. Each value is
		// cast unchecked, so a value of the wrong type throws ClassCastException.
		if (prop == Property.COLOR) {
			color = (Integer) value;
			// Color and alpha are sent as one Quad, so changing either one resends both, using the
			// current value of the other.
			Quad q = AnnotationCreator.toColor(color, alpha);
			annotation.fireEvent("color", q);
		} else if (prop == Property.THICKNESS) {
			penWidth = (Integer) value;
			annotation.fireEvent("penWidth",
					(double) penWidth);
		} else if (prop == Property.ALPHA) {
			alpha = (Integer) value;
			Quad q = AnnotationCreator.toColor(color, alpha);
			annotation.fireEvent("color", q);
		} else if (prop == Property.RECT) {
			Vec4 rect = (Vec4) value;
			annotation.fireEvent("rect", rect);
		} else if (prop == Property.PATH) {
			annotation.fireEvent("paths", value);
		}
		// postInvalidate rather than invalidate, so this may be called off the UI thread.
		postInvalidate();
	}

	public void setAnnotation(Annotation a) {
		this.annotation = a;
	}

	public void setClickListener(OnClickListener l) {
		// no-op
	}

	@Override
	public void setScale(PointF2 scale2) {
		scale = scale2;
	}

	/**
	 * Checks whether this view is larger than the canvas's maximum bitmap
	 * size, or whether the scaled annotation is too small to draw a dashed
	 * rectangle around it. In these cases the caller draws separate lines
	 * instead.
	 * 
	 * @param canvas
	 * @return true if this annotation's visible region is out of bounds
	 */
	public final boolean isOutOfBounds(Canvas canvas) {
		int maxWidth = canvas.getMaximumBitmapWidth();
		int maxHeight = canvas.getMaximumBitmapHeight();
		int W = getWidth();
		int H = getHeight();
		boolean outOfBounds = false;

		if (W > maxWidth)
			outOfBounds = true;
		if (H > maxHeight)
			outOfBounds = true;

		if (!outOfBounds) {
			// Annotation bounds are in unscaled page units. Multiplying by scale gives view
			// pixels.
			final float left = annotation.left * scale.x;
			final float top = annotation.top * scale.y;
			final float right = annotation.right * scale.x;
			final float bottom = annotation.bottom * scale.y;

			// very small annotations get the broken selection as well
			final int minSize = (int) (15 * scale.x);
			if (right - left < minSize || bottom - top < minSize)
			{
				outOfBounds = true;
			}
		}
		
		DebugLog.debug();

		return outOfBounds;
	}

	
	protected final void drawDashedSelection(Canvas canvas) {
		// Dash sizes are read again from resources on every draw.
		dashWidth = getContext().getResources().getDimensionPixelSize(
				R.dimen.annot_selection_dash_width);
		dashGap = getContext().getResources().getDimensionPixelSize(
				R.dimen.annot_selection_dash_gap);
		Paint paint = new Paint();
		paint.setAlpha(255);
		paint.setStrokeWidth(8);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		// DashPathEffect(float intervals[], float phase)
		paint.setPathEffect(new DashPathEffect(new float[] { dashWidth,
				dashGap }, 0));
		
		// A view too big for a bitmap, or too small for visible dashes, gets eight short lines
		// instead of one dashed rectangle.
		if (isOutOfBounds(canvas)) {
			RectF r = new RectF(0, 0, getWidth(), getHeight());
			drawSelectionBox(canvas, r, paint);
		} else
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

	}


	public final void drawNewBadge(Canvas canvas) {
		// Decoded once and cached. If decoding yields null, the badge is skipped and decoding is
		// retried on the next draw.
		if (commentBitmap == null)
			commentBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.comment_new);
		if (commentPaint == null)
			commentPaint = new Paint();
		if (annotation.getIa4Annotation().hasReplies() && commentBitmap !=null) {
			// Pinned to the top-right corner: a 200-pixel view with a 40-pixel badge draws it at x
			// 160.
			canvas.drawBitmap(commentBitmap, getWidth() - commentBitmap.getWidth(), 0, commentPaint);
		}
	}
}
