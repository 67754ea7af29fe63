/*
 * Base view for a selection handle that draws a bitmap from a drawable resource at its top-left
 * corner and tracks the rectangle at one end of a text selection. updateSelectionEnd stores that
 * rectangle and then calls the subclass's setTopPosition to place the handle, while show and hide
 * switch its visibility.
 */
package com.rendavan.iannotate.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public abstract class SelectionGrabber extends View {

	@SuppressWarnings("unused")
	private static final String TAG = SelectionGrabber.class.getSimpleName();

	protected int grabberResource;
	protected RectF selectionEnd;
	protected PointF position;
	private Bitmap bitmap;
	public OnTouchListener listener = null;
	public Context mContext = null;
	protected abstract void setTopPosition();

	public SelectionGrabber(Context context) {
		super(context);
		this.position = new PointF();
	}

	Paint paint = new Paint();

	/**
	 * Returns -1 while no selection end has been set.
	 */
	public float getTopPosition() {
		if (selectionEnd == null) {
			return -1;
		} else {
			return selectionEnd.top;
		}
	}

	public RectF getSelectionEnd() {
		return selectionEnd;
	}

	public float getSelectionHeight() {
		if (selectionEnd != null) {
			return selectionEnd.height();
		} else {
			return 0;
		}
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(this.bitmap, 0, 0, this.paint);
	}

	/**
	 * Must be called before the view draws, since onDraw uses the loaded bitmap; the resource has
	 * to be a BitmapDrawable or the cast fails.
	 */
	public void setGrabberResource(int grabberResource) {
		this.grabberResource = grabberResource;
		this.bitmap = ((BitmapDrawable) this.getContext().getResources().getDrawable(this.grabberResource)).getBitmap();

	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		super.setOnTouchListener(listener);
		this.listener = listener;
	}

	/**
	 * bringToFront puts the handle above its siblings.
	 */
	public void show() {
		this.setVisibility(View.VISIBLE);
		this.bringToFront();
	}

	public void updateSelectionEnd(RectF selectionEnd) {
		this.selectionEnd = selectionEnd;
		this.setTopPosition();
	}

}
