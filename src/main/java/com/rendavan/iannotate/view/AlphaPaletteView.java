/*
 * Draws a palette bitmap with a filled circle in the view's color and alpha over its centre, plus
 * a black ring when selected. The view always measures to the bitmap's size. setCircleColor and
 * setSelected store the new state and then invalidate, so onDraw repaints with it.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

public final class AlphaPaletteView extends CircleColorView {
	final Paint paint = new Paint();
	private Bitmap paletteBitmap;
	protected boolean selected;
	protected int color;
	private int alpha;

	public AlphaPaletteView(Context context, int color, int alpha) {
		super(context, color);
		this.paletteBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_alpha_palette);
		this.color = color;
		this.alpha = alpha;
	}

	@Override
	public final boolean isSelected() {
		return selected;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// For a 48 px wide bitmap the centre is 24, the selection ring radius is 16 and the filled
		// circle radius is 12.
		int cx = paletteBitmap.getWidth() / 2;
		int cy = paletteBitmap.getWidth() / 2;
		
		// The ring is drawn before the bitmap, so opaque bitmap pixels paint over it.
		if (this.selected) {
			this.paint.setColor(Color.BLACK);
			this.paint.setAntiAlias(true);
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setStrokeWidth(IAnnotateUtils.dpToPx(getContext(), 2));
			canvas.drawCircle(cx, cy, (paletteBitmap.getWidth() / 3),
					this.paint);
		}
		
		this.paint.setColor(color);
		this.paint.setStyle(Paint.Style.FILL);
		// setAlpha must come after setColor, because setColor also replaces the paint's alpha with
		// the color's own alpha.
		this.paint.setAlpha(alpha);
		canvas.drawBitmap(this.paletteBitmap, 0, 0, null);
		canvas.drawCircle(cx, paletteBitmap.getHeight() / 2, (paletteBitmap.getWidth() / 4), this.paint);
	}


	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces whatever super.onMeasure chose, so the parent's size limits have no effect on
		// the final size.
		setMeasuredDimension(paletteBitmap.getWidth(), paletteBitmap.getHeight());
	}

	@Override
	public final void setCircleColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	public final void setSelected(boolean selected) {
		this.selected = selected;
		invalidate();
	}
}
