package com.rendavan.iannotate.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.util.DebugLog;

final class InkTouchListener implements View.OnTouchListener {

	private float downX;
	private float downY;
	boolean dragging;
	final InkAnnotationView owner;

	InkTouchListener(InkAnnotationView owner) {
		this.owner = owner;
		dragging = false;
	}

	/**
	 * Consumes every event, so the page under the annotation never sees these touches.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// This callback is only called when MotionEvent
		// is targeted at a View that
		// handles view dragging

		int eventAction = event.getActionMasked();

		// get touch event coordinates
		float touchX = event.getX();
		float touchY = event.getY();

		switch (eventAction) {
		// touchPending makes the move analytics event fire once per gesture.
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			owner.touchPending = true;
			downX = touchX;
			downY = touchY;
			break;

		case MotionEvent.ACTION_MOVE:

			if (owner.touchPending) {
				((IAnnotateApp) ((Activity) owner.getContext()).getApplication()).sendEvent("Toolbar", "move", "Annotation Move");
			}
			owner.touchPending = false;
			new StringBuilder("#### Annotaion ").append(owner.annotation.toString());
			DebugLog.debug();

			// getX/getY are relative to this view, which moves with the finger. The offset from
			// the down point is therefore the step since the last move.
			float distanceX = touchX - downX;
			float distanceY = touchY - downY;

			((MuPDFView) owner.getParent()).dismissPopup(true);
			
			owner.left = owner.left + distanceX;
			owner.top = owner.top + distanceY;

			if (dragging) {
				// A step that would push an edge to or past offsetX/offsetY, or to zero or below,
				// snaps back to the current position.
				if ((owner.left + owner.getWidth()) >= owner.offsetX
						|| owner.left <= 0) {
					owner.left = owner.getX();
				}
				if ((owner.top + owner.getHeight()) > owner.offsetY
						|| owner.top <= 0) {
					owner.top = owner.getY();

				}
				// Converts back to page units while keeping the size. For example, left 300 at
				// scale 1.5 becomes 200.
				owner.annotation.left = owner.left / owner.scale.y;
				owner.annotation.top = owner.top / owner.scale.y;
				owner.annotation.right = (owner.left + owner.width)
						/ owner.scale.y;
				owner.annotation.bottom = (owner.top + owner.height)
						/ owner.scale.y;

				owner.setX(owner.left);
				owner.setY(owner.top);
			}
			break;
		// Cancel falls through to pointer-up. Both stop dragging without committing.
		case MotionEvent.ACTION_CANCEL:
			// stop dragging immediately ACTION_CANCEL issued by app or system
		case MotionEvent.ACTION_POINTER_UP:
			// stop dragging when a secondary pointer goes up
			dragging = false;
			break;

		// The parent must be a MuPDFPageView here, and a MuPDFView in ACTION_MOVE.
		case MotionEvent.ACTION_UP:
			// Switch to show the popup menu and ink dialog. Otherwise not shown.
			MuPDFPageView pageView = (MuPDFPageView) owner.getParent();
			//Commit changes before showing the edit dialog so annotation has updated values
			owner.commitChanges();
			pageView.showEditDialog(Annotation.Type.INK);
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}
}
