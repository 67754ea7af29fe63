/*
 * Single-line text field that carries a rectangle and a font size, with the keyboard action set to
 * Done.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.rendavan.iannotate.util.DebugLog;

public class RectEditText extends EditText {
	
	private static final String TAG = RectEditText.class.getSimpleName();
	private RectF rect;
	
	/**
	 * This is stored as given. getFontSize converts it through FontHelper.getPixelsFromPoints on
	 * every call.
	 */
	private int fontSize;
	
	public RectEditText(Context context, RectF rect) {
		super(context);
		this.rect = rect;
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		setSingleLine(true);
	}

	public RectF getRectF() {
		return rect;
	}

	public void setRectF(RectF rect) {
		this.rect = rect;
	}
	
	public void setFontSize(int size) {
		this.fontSize = size;
	}
	
	/**
	 * Get font size in pixels.
	 */
	public float getFontSize() {
		return FontHelper.getPixelsFromPoints(fontSize);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only logs, then leaves touch handling to EditText unchanged.
		DebugLog.verbose();
		return super.onTouchEvent(event);
	}

}
