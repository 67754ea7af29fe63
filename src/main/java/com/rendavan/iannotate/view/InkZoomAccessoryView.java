/*
 * A full-screen overlay that dims everything outside a movable rectangle and reports that
 * rectangle to a MagnifierViewManipulator after shifting it by an offset and multiplying it by a
 * scale. setRect(RectF) must be called first, because it stores the area and creates the child
 * rectangle view, whose init lays itself out from rectArea. setMagnifierRectSize must also be
 * called before any drag, since setRect(float, float) sizes the area from it. Dragging the child
 * updates the x and y it shares with this view, then rebuilds the area, redraws and notifies the
 * manipulator.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;

public class InkZoomAccessoryView extends ViewGroup implements
		GestureDetector.OnGestureListener {
	private static final String TAG = InkZoomAccessoryView.class
			.getSimpleName();
	private RectF rectArea;
	private float x, y;
	private ZoomAreaRect zoomRect;
	private float scale = 1.0f;
	private PointF offset = new PointF();
	private MagnifierViewManipulator magnifierViewManipulator;
	private PointF magnifierRectSize; 
	private final GestureDetector mGestureDetector;
	
	public InkZoomAccessoryView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, this);
		init();
	}

	private void init() {
		if (!isInEditMode()) {
			setWillNotDraw(false);
		}
	}
	
	public void setRect(float x, float y) {
		this.x = x;
		this.y = y;
		// The area keeps the magnifier size and is anchored at the new corner, e.g. size (200,100)
		// at (30,40) gives (30,40,230,140).
		rectArea = new RectF(x, y, (magnifierRectSize.x + x),
				(magnifierRectSize.y + y));
		invalidate();
		updateMagnifierView();
	}
	
	private void updateMagnifierView() {
		if(magnifierViewManipulator != null) {
			// Each edge is shifted by offset, then scaled, then truncated to int, e.g. left 30,
			// offset.x 10, scale 2 gives (30+10)*2 = 80.
			magnifierViewManipulator.updateMagnifierRect(new Rect(
					(int) ((rectArea.left + offset.x) * scale), (int) ((rectArea.top + offset.y) * scale),
					(int) ((rectArea.right + offset.x) * scale), (int) ((rectArea.bottom + offset.y) * scale)));
		}
	}

	public void setRect(RectF rectArea) {
		this.rectArea = rectArea;
		x = rectArea.left;
		y = rectArea.top;
		invalidate();
		if (zoomRect == null) {
			zoomRect = new ZoomAreaRect(getContext());
			addView(zoomRect);
		}
		updateMagnifierView();
	}

	public RectF getZoomViewArea() {
		return rectArea;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (rectArea != null) {
			// Dim everything outside the zoom area
			canvas.clipRect(rectArea, Region.Op.DIFFERENCE);
			canvas.drawColor(getResources().getColor(R.color.dim_bg_color));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Assumes setRect(RectF) has already created zoomRect; the child is only repositioned
		// here, and its bounds come from the layout call in its own init.
		zoomRect.setX(x);
		zoomRect.setY(y);
	}

	private class ZoomAreaRect extends View implements OnTouchListener {
		private float mX, mY;
		boolean touchDown = false;
		private Paint paint;

		public ZoomAreaRect(Context context) {
			super(context);
			init();
		}

		public ZoomAreaRect(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		private void init() {
			setOnTouchListener(this);
			setWillNotDraw(false);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);
			layout((int)rectArea.left, (int)rectArea.top, (int)rectArea.right, (int)rectArea.bottom);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawRect(rectArea, paint);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int act = event.getActionMasked();
			float evX = event.getX();
			float evY = event.getY();
			switch (act) {
			case MotionEvent.ACTION_MOVE:
				// Event coordinates are local to this child, which moves with the finger, so the
				// distance from the down point works as the step since the last move.
				float dx = evX - mX;
				float dy = evY - mY;
				if (touchDown) {
					x = x + dx;
					y = y + dy;
					// A step that would reach the right edge or go to zero or below falls back to
					// the child's current position, so the move on that axis is dropped while the
					// other axis may still move.
					if (x + getWidth() >= InkZoomAccessoryView.this.getWidth()
							|| x <= 0) {
						x = getX();
					}
					if (y + getHeight() > InkZoomAccessoryView.this.getHeight()
							|| y <= 0) {
						y = getY();
					}
					setX(x);
					setY(y);
					// Rebuilds rectArea from the new corner, redraws the dimming and updates the
					// magnifier.
					setRect(x, y);
				}
				break;
			case MotionEvent.ACTION_DOWN:
				touchDown = true;
				mX = evX;
				mY = evY;
				break;
			case MotionEvent.ACTION_UP:
				touchDown = false;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				touchDown = false;
			}
			// Returning true consumes every event, so later events of the gesture keep reaching
			// this listener.
			return true;
		}

		@Override
		public boolean performClick() {
			super.performClick();
			return true;
		}
	}

	public void setMagnifierViewManipulator(
			MagnifierViewManipulator magnifierViewManipulator) {
		this.magnifierViewManipulator = magnifierViewManipulator;
	}

	/**
	 * Scale and offset take effect only at the next setRect call, which triggers
	 * updateMagnifierView.
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setOffset(PointF offset) {
		this.offset = offset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed, and the detector routes a single tap to onSingleTapUp.
		this.mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		quitZoomInk();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * Does nothing here; subclasses may override it to react to a tap outside the rectangle.
	 */
	protected void quitZoomInk(){};
	
	public void setMagnifierRectSize(PointF magnifierRectSize) {
		this.magnifierRectSize = magnifierRectSize;
	}
}
