/*
 * Resizes a typewriter text box by dragging its left or right handle areas. Down on a handle marks
 * that side, disables the editor, shows the spacer and notifies the owner; up or cancel reverses
 * this. Each move computes a candidate width and a minimum of two handle widths plus one average
 * character width. It rejects or clamps the candidate, stores it in owner.width and reports the
 * new edge to dimensionListener. It then posts a PositionUpdateTask so the text is laid out again,
 * except when a right-side move is rejected.
 */
package com.rendavan.iannotate.view;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.rendavan.iannotate.util.DebugLog;

final class ResizeTouchListener implements View.OnTouchListener {
    boolean draggingRight;
    boolean draggingLeft;
    float dragStartX;
    float dragStartY;
    final TypeWriterView owner;

    ResizeTouchListener(TypeWriterView view) {
        owner = view;
        draggingRight = false;
        draggingLeft = false;
        dragStartX = 0;
        dragStartY = 0;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int emWidth;
        int emWidth2;
        switch (event.getActionMasked()) {
            // 0 is ACTION_DOWN. dragStartX is the touch x in box coordinates: the handle's left
            // plus the local x.
            case 0:
                if (view == owner.rightTouchArea) {
                    draggingRight = true;
                    draggingLeft = false;
                    dragStartX = ((float) owner.rightTouchArea.getLeft()) + event.getX();
                    owner.editor.setEnabled(false);
                    // 0 is View.VISIBLE.
                    owner.spacer.setVisibility(0);
                    owner.onDragStarted();
                    break;
                } else if (view == owner.leftTouchArea) {
                    draggingLeft = true;
                    draggingRight = false;
                    dragStartX = ((float) owner.leftTouchArea.getLeft()) + event.getX();
                    owner.editor.setEnabled(false);
                    owner.spacer.setVisibility(0);
                    owner.onDragStarted();
                    break;
                }
                break;
            // UP, CANCEL and POINTER_UP re-enable the editor and hide the spacer whichever view
            // received them, but only a handle view clears its drag flag and calls onDragEnded.
            case 1:
            case 3:
            case 6:
                owner.editor.setEnabled(true);
                // 8 is View.GONE.
                owner.spacer.setVisibility(8);
                if (view == owner.rightTouchArea) {
                    draggingRight = false;
                    owner.onDragEnded();
                    break;
                } else if (view == owner.leftTouchArea) {
                    draggingLeft = false;
                    owner.onDragEnded();
                    break;
                }
                break;
            case 2:
                if (draggingRight && view == owner.rightTouchArea) {
                    // Right handle: the candidate is the current width minus the handle-local x;
                    // e.g. width 300 and x 20 give 280, while a negative x widens the box.
                    emWidth = owner.width - ((int) event.getX());
                    if (!TextUtils.isEmpty(owner.editor.getText())) {
                        // Average character width uses integer division, e.g. 280 / 7 characters =
                        // 40. Empty text uses 200, which keeps the division away from zero.
                        emWidth2 = emWidth / owner.editor.getText().toString().length();
                    } else {
                        emWidth2 = 200;
                    }
                    // E.g. handle width 30 and character width 40 give a minimum of 60 + 40 = 100.
                    owner.minWidth = (owner.getHandleViewWidth() * 2) + emWidth2;
                    // Too narrow: ignore this move entirely
                    if (emWidth < owner.minWidth) {
                        break;
                    }
                    // While the text overflows, the box cannot shrink below currentWidth.
                    if (owner.overflow && emWidth < owner.currentWidth) {
                        emWidth = owner.currentWidth;
                    }
                    owner.width = emWidth;
                    // The reported value is the right edge minus the new width, where the left
                    // edge falls with the right edge held fixed. Action 0 marks the right handle.
                    emWidth = owner.getRight() - owner.width;
                    if (owner.dimensionListener != null) {
                        DebugLog.debug();
                        owner.dimensionListener.onPositionUpdatd(owner, emWidth, 0);
                    }
                }
                if (draggingLeft && view == owner.leftTouchArea) {
                    // Each move's local x is offset by the handle's left, as on down.
                    dragStartX = ((float) owner.leftTouchArea.getLeft()) + event.getX();
                    // Left handle: the candidate is the touch x in box coordinates plus the
                    // editor's left offset.
                    emWidth2 = (int) (dragStartX + ((float) owner.editor.getLeft()));
                    if (TextUtils.isEmpty(owner.editor.getText())) {
                        emWidth = 200;
                    } else {
                        // Same per-character rule as the right side; empty text uses 200.
                        emWidth = emWidth2 / owner.editor.getText().toString().length();
                    } if (owner.overflow && emWidth2 < owner.currentWidth) {
                        emWidth2 = owner.currentWidth;
                    }
                    owner.minWidth = emWidth + (owner.getHandleViewWidth() * 2);
                    // Widths at or below the minimum are ignored, but the task below is still
                    // posted.
                    if (emWidth2 > owner.minWidth) {
                        owner.width = emWidth2;
                        // The reported value is the right edge: left + width + one handle width.
                        // Action 1 marks the left handle.
                        emWidth2 = owner.getLeft() + (owner.width + owner.getHandleViewWidth());
                        if (owner.dimensionListener != null) {
                            DebugLog.debug();
                            owner.dimensionListener.onPositionUpdatd(owner, emWidth2, 1);
                        }
                    }
                }
                // Adds half a handle and the gap, which PositionUpdateTask subtracts again.
                // applyText therefore runs later on the view's thread with this move's
                // owner.width.
                owner.post(new PositionUpdateTask(owner, owner.width + (owner.getHandleViewWidth() / 2) + owner.handleGap));
                break;
        }
        return true;
    }
}
