/*
 * Draws one filled rectangle of fixed resource size, inset by a margin on the left and right. The
 * color always carries the same partial transparency. The view measures itself as the rectangle
 * plus both margins wide and as tall as the rectangle, whatever the parent offers.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rendavan.android.iannotate.R;

public class AnnotationIndicatorView extends View {

	private int	width;
	
	private int	height;
	
	private int color;
	
	private int margin;
	
	Paint paint;
	
	
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		// Keeps the RGB bits and replaces alpha with 0x66 (102 of 255, about 40% opaque); e.g.
		// 0xFFFF0000 becomes 0x66FF0000.
		this.color = (0x00FFFFFF & color)|0x66000000;
		invalidate();
	}
	
	public AnnotationIndicatorView(Context context) {
		super(context);
		init();
	}

	public AnnotationIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnnotationIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		width = (int)getResources().getDimensionPixelSize(R.dimen.annotation_landmark_width);
		height = (int)getResources().getDimensionPixelSize(R.dimen.annotation_landmark_height);
		margin = getResources().getDimensionPixelSize(R.dimen.landmark_margin);
		paint = new Paint();
		
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the parent can't stretch or shrink this view.
		setMeasuredDimension(width + margin * 2, height);			
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		paint.setColor(color);
		paint.setAntiAlias(true);
		canvas.drawRect(margin, 0, margin + width, height, paint);
		super.onDraw(canvas);
	}

}
