/*
 * Moves a free-text annotation box on its page by dragging. Touches are refused unless the
 * annotation was authored by the user. Down records the touch point. Each move adds the offset
 * from that point to the owner's anchor, keeps the box inside its bounds, writes page coordinates
 * into the annotation and relays out the view. Up or cancel opens the free-text edit dialog unless
 * the view is blocked.
 */
package com.rendavan.iannotate.view;

import android.view.MotionEvent;
import android.view.View;

import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.util.DebugLog;

final class FreeTextTouchListener implements View.OnTouchListener {
    private float downX, downY;
    boolean dragging;

    final TypeWriterView owner;

    FreeTextTouchListener(TypeWriterView view) {
        owner = view;
        dragging = false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the whole gesture to other handlers, so boxes from other authors
        // cannot be dragged.
        if (!owner.annotation.getIa4Annotation().isAuthoredByUser()) {
            return false;
        }
        float x = 0;
        float y = 0;
        switch (event.getActionMasked()) {
            // 0 is ACTION_DOWN: a drag starts and the touch point is kept in view coordinates.
            case 0:
                DebugLog.debug();
                dragging = true;
                x = event.getX();
                y = event.getY();
                downX = x;
                downY = y;
                break;
            // 2 is ACTION_MOVE.
            case 2:
                DebugLog.debug();
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                owner.anchorX += dx;
                owner.anchorY += dy;
                if (dragging) {
                    // If the box's right edge would reach touchX, or its left edge falls to 0 or
                    // below, the anchor snaps back to the view's current x, so the box stays put
                    // on that axis. The y check below uses a strict > against touchY.
                    if (owner.anchorX + ((float) owner.editor.getWidth()) >= owner.touchX || owner.anchorX <= 0) {
                        owner.anchorX = owner.getX();
                    }
                    if (owner.anchorY + ((float) owner.editor.getHeight()) > owner.touchY || owner.anchorY <= 0) {
                        owner.anchorY = (float) owner.getY();
                    }
                    owner.left = owner.anchorX;
                    owner.top = owner.anchorY;
                    // Annotation bounds are in page units: view pixels divided by scale, with x
                    // shifted right by half a handle width (integer halving). E.g. anchorX 200,
                    // scale.x 2 and handle width 40 give left 100 + 20 = 120.
                    owner.annotation.left = (owner.anchorX / owner.scale.x) + ((float) (owner.getHandleViewWidth() / 2));
                    owner.annotation.top = owner.anchorY / owner.scale.y;
                    owner.annotation.right = ((owner.anchorX + owner.width) / owner.scale.x) + ((float) (owner.getHandleViewWidth() / 2));
                    owner.annotation.bottom = (owner.anchorY + owner.height) / owner.scale.y;
                    // The parent must be a MuPDFView, since it is cast to one to dismiss its
                    // popup.
                    if (!owner.isBlocked) {
                        ((MuPDFView) owner.getParent()).dismissPopup(true);
                    }
                    // Laid-out width is the box width plus two handle widths, leaving room for the
                    // resize handles.
                    owner.layout((int) owner.left, (int) owner.top, (int) ((owner.left + owner.width) + ((float) (owner.getHandleViewWidth() * 2))), (int) (owner.top + owner.height));
                }
                break;
            // 1 is UP, 3 is CANCEL and 6 is POINTER_UP. All three end the drag, and the edit
            // dialog opens even after a plain tap. The parent must be a MuPDFPageView.
            case 1:
            case 3:
            case 6:
                DebugLog.debug();
                if (!owner.isBlocked) {
                    ((MuPDFPageView) owner.getParent()).showEditDialog(Annotation.Type.FREETEXT);
                }
                dragging = false;
                break;
        }
        // The gesture is consumed so that the MOVE and UP events keep coming to this listener.
        return true;
    }
}
