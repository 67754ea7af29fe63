/*
 * Routes touches on a pair of selection handles to a movement listener. One shared touch listener
 * is attached to both handles in the constructor. On down it records the finger's offset from the
 * touched handle. On move it turns raw screen coordinates into a new point, stores it on that
 * handle and reports it. On release it reports the end of the drag.
 */
package com.rendavan.iannotate.mupdf;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class HandleViewWrapper {
	private static final String TAG = HandleViewWrapper.class.getSimpleName();
	
	OnGrabberMovementListener onGrabberMovementListener = null;
	
	/**
	 * Last computed drag point, shared by both handles and overwritten on each move event.
	 */
	float x = 0;
	float y = 0;
	
	HandleView leftHandleView;
	HandleView rightHandleView;
	
	public HandleViewWrapper(HandleView leftHandleView, HandleView rightHandleView, OnGrabberMovementListener listener) {
		this.leftHandleView = leftHandleView;
		this.rightHandleView = rightHandleView;
		this.onGrabberMovementListener = listener;
		this.leftHandleView.setOnTouchListener(onTouchListener);
		this.rightHandleView.setOnTouchListener(onTouchListener);
	}
	
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Offsets from the raw finger position to the handle, captured on down so that a drag
		// keeps the grab point under the finger.
		private int _xDelta;
		private int _yDelta;
	    // These flags make move events update only the handle that received the down.
	    boolean touchDownLeft = false;
	    boolean touchDownRight = false;

	    @Override
	    public boolean onTouch(View view, MotionEvent view_event) {
	        final int X = (int) view_event.getRawX();
	        final int Y = (int) view_event.getRawY();
	        int action = view_event.getActionMasked();
	        SelectionGrabber grabber = (SelectionGrabber) view;

	        switch (action) {
	            case MotionEvent.ACTION_DOWN:
	            	if (view == leftHandleView) {
	            		touchDownLeft = true;
	            		touchDownRight = false;
		                _xDelta = (int) (X - grabber.getX());
	            	} else if (view == rightHandleView ) {
	            		touchDownRight = true;
	            		touchDownLeft = false;
		                _xDelta = (int) (X - grabber.getX());
	            	}
	                // The vertical offset is measured against getTopPosition rather than getY.
	                _yDelta = (int) (Y - grabber.getTopPosition());
	                break;
	            // A pointer-up, up or cancel ends the drag, and the listener is called without a
	            // null check.
	            case MotionEvent.ACTION_POINTER_UP:
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:{
	            	if (view == leftHandleView) {
	            		touchDownLeft = false;
	            	} else if (view == rightHandleView ) {
	            		touchDownRight = false;
	            	}
					onGrabberMovementListener.onGrabberReleased();
	                break;
	            }
	            case MotionEvent.ACTION_MOVE:
	            	x = X - _xDelta;
	                y = Y - _yDelta;
	            	if (touchDownLeft && view == leftHandleView) {
	            		// The left handle reports its right edge: a finger at 300 with delta 20
	            		// and width 40 gives 320 instead of 280. This mirrors HandleView placing
	            		// that handle one width left of the selection.
	            		x = X - _xDelta + grabber.getWidth();
	            		leftHandleView.setPosition(new PointF(x, y));
	            		onGrabberMovementListener.onGrabberMoved(HandleView.HANDLE_LEFT, new PointF(x, y));
	            	}
	    			if (touchDownRight && view == rightHandleView) {
	    				rightHandleView.setPosition(new PointF(x, y));
	    				onGrabberMovementListener.onGrabberMoved(HandleView.HANDLE_RIGHT, new PointF(x, y));
	    			}
	            	
	                break;
	        }
	        // Consuming every event keeps the gesture's later move and up events coming to this
	        // handle.
	        return true;
	    }
	};

	public OnGrabberMovementListener getOnGrabberMovementListener() {
		return onGrabberMovementListener;
	}

	public void setOnGrabberMovementListener(
			OnGrabberMovementListener onGrabberMovementListener) {
		this.onGrabberMovementListener = onGrabberMovementListener;
	}
	
	/**
	 * -1 means no scale has been set yet.
	 */
	private float scale = -1F;
	public void setScale(float scale) {
		// Handles are reset only while the scale is still -1 and the new value differs. Each is
		// moved to the vertical midpoint of its selection end: top 100 and bottom 120 give y 110.
		// Later calls only store the scale.
		if ((Math.abs(this.scale - (-1F)) < 0.000001F) && !(Math.abs(this.scale - scale) < 0.000001F)) {
			RectF leftSelEnd = leftHandleView.getSelectionEnd(); 
			if (leftSelEnd != null) {
				leftHandleView.setPosition(new PointF(leftSelEnd.left, 
						leftSelEnd.top + ((( leftSelEnd.bottom - leftSelEnd.top) / 2)))); 
			}
			RectF rightSelEnd = rightHandleView.getSelectionEnd(); 
			if (rightSelEnd != null) {
				rightHandleView.setPosition(new PointF(rightSelEnd.right, 
						rightSelEnd.top + ((( rightSelEnd.bottom - rightSelEnd.top) / 2)))); 
			}
		}
		this.scale = scale;
	}
	
	public interface OnGrabberMovementListener {
		public void onGrabberMoved(final int type, final PointF pos);
		public void onGrabberReleased();
	}
	
}
