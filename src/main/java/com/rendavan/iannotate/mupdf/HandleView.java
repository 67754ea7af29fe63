/*
 * A selection grabber drawn as a left or right handle. It keeps a mutable position point and
 * places itself just below the selection end, on that end's left or right side.
 */
package com.rendavan.iannotate.mupdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;

import com.rendavan.android.iannotate.R;

public class HandleView extends SelectionGrabber {
	private static final String TAG = HandleView.class.getSimpleName();
	
	public static final int HANDLE_LEFT = 1;
    public static final int HANDLE_RIGHT = 2;
    PointF position;
    public int type = 0;
        
	public HandleView(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * A type other than the two constants keeps the default grabber image but is still stored.
	 */
	@SuppressLint("NewApi")
	public HandleView(Context context, int type) {
		this(context);
		if (type == HANDLE_LEFT) {
			setGrabberResource(R.drawable.handle_left);
		} else if (type == HANDLE_RIGHT) {
			setGrabberResource(R.drawable.handle_right);
		}
		this.type = type;
	}

	public PointF getPosition() {
		return this.position;
	}

	public void setPosition(PointF position) {
		this.position = position;
	}
	
	@Override
	protected void setTopPosition() {
		// Writes into the stored point in place, so setPosition must be called first. The left
		// handle sits one view width left of the end's left edge, so its right side meets the
		// selection.
		position.y = (float) selectionEnd.bottom;
		if (type == HANDLE_LEFT) {
			position.x = (float) selectionEnd.left - getWidth();
		} else if (type == HANDLE_RIGHT) {
			position.x = (float) selectionEnd.right;
		}
		setX(position.x);
		setY(position.y);
		show();
	}
	
}
