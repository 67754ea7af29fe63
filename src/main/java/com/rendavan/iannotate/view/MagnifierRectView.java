/*
 * Draggable child of MagnifierView that marks the zoomed area. Each move shifts the owner's rectX
 * and rectY, rejects positions that would cross the owner's left or right edge, rise to tabHeight
 * or pass its bottom, then clamps horizontally with clampToBounds. After that it redraws the
 * owner's dimmed surround, reports the scaled rect through dispatchRect and moves itself. The
 * owner's zoomRect must be set before construction, because the constructor lays out from it.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

final class MagnifierRectView extends View implements View.OnTouchListener {
    private float touchStartY;
    private float touchStartX;
    final MagnifierView owner;
    /**
     * Default color with STROKE style, so the zoomRect is outlined, not filled.
     */
    private Paint paint;
    /**
     * True from ACTION_DOWN until any pointer lifts or the gesture is cancelled.
     */
    boolean dragging = false;

    public MagnifierRectView(MagnifierView owner, Context context) {
        super(context);
        this.owner = owner;
        setOnTouchListener(this);
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        layout((int) owner.zoomRect.left, (int) owner.zoomRect.top, (int) owner.zoomRect.right,
                (int) owner.zoomRect.bottom);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(owner.zoomRect, paint);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            dragging = true;
            this.touchStartX = x;
            this.touchStartY = y;
            break;
        // Lifting a second finger also ends the drag.
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:

            // Touch coordinates are relative to this view, and the view follows the finger, so dx
            // is the movement since the last reposition rather than since the press.
            float dx = x - touchStartX;
            float dy = y - touchStartY;

            // Calculate adjusted left, top, right, bottom
            if (dragging) {
                owner.rectX += dx;
                owner.rectY += dy;
                // A rejected axis falls back to this view's current position, which is the last
                // accepted one.
                if ((owner.rectX + getWidth() >= owner.getWidth()) || (owner.rectX <= 0)) {
                    owner.rectX = getX();
                }
                if ((owner.rectY + getHeight() > owner.getHeight()) || (owner.rectY <= owner.tabHeight)) {
                    owner.rectY = getY();
                }
                owner.zoomRect = new RectF(owner.rectX, owner.rectY, owner.rectX + owner.magnifierRectSize.x, owner.rectY
                        + owner.magnifierRectSize.y);
                // Example: with minX 10 and width 100, a rect spanning 5..45 is shifted to 10..50.
                // The clamped left and top are then read back into rectX and rectY.
                owner.clampToBounds(owner.zoomRect);
                owner.rectX = owner.zoomRect.left;
                owner.rectY = owner.zoomRect.top;
                owner.invalidate();
                owner.dispatchRect();
                setX(owner.rectX);
                setY(owner.rectY);

            }

            break;
        }

        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }
}
