package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;

/**
 * A dimming overlay with a draggable magnifier rectangle. Every change to the rectangle is
 * reported in actual-view coordinates to the registered MagnifierRectListener.
 */
public class MagnifierView extends ViewGroup implements GestureDetector.OnGestureListener {
    private static final String TAG = MagnifierView.class.getSimpleName();

    /*
     * variables to control the magnifier rect
     */
    PointF magnifierRectSize;
    float rectX;
    float rectY;
    RectF zoomRect;
    private float scale = 1.0f;
    private PointF offset = new PointF();
    private MagnifierRectView rectView;
    private MagnifierRectListener manipulator;
    /*
     * Controller to handle all gestures from user
     */
    private final GestureDetector gestureDetector;
    /*
     * the bounds of magnifier area
     */
    private float minX;
    private float width;
    /*
     * extra height for tab
     */
    int tabHeight;
    private int mode;

    /**
     * minX and width are the horizontal bounds that clampToBounds keeps the rectangle inside.
     */
    public MagnifierView(Context context, int mode, float minX, float width) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
        this.mode = mode;
        this.minX = minX;
        this.width = width;
        tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        if (!isInEditMode()) {
            // A ViewGroup skips onDraw by default, and this re-enables it so the dim overlay is
            // painted.
            setWillNotDraw(false);
        }
    }

    public void onTap() {

    }

    /**
     * Keeps rect within [minX, minX + width] by shifting it rather than shrinking it, and never
     * changes top or bottom. Example: minX 0, width 100, rect 90..130 becomes 60..100. A rect
     * wider than the bounds is cut to exactly the bounds.
     */
    final void clampToBounds(RectF rect) {
        float left, top, right, bottom;

        left = rect.left;
        top = rect.top;
        right = rect.right;
        bottom = rect.bottom;
        float maxX = minX + width;
        if (left < minX && right > maxX) {
            left = minX;
            right = maxX;
        } else if (left < minX) {
            right = Math.min(maxX, right + (minX - left));
            left = minX;
        } else if (right > maxX) {
            left = Math.max(minX, left - (right - maxX));
            right = maxX;
        }
        rect.set(left, top, right, bottom);
    }

    /**
     * Maps zoomRect to actual-view coordinates by adding offset, then multiplying by scale and
     * truncating to int. Example: left 10, offset.x 5, scale 2 gives 30. Without a listener
     * nothing is computed.
     */
    final void dispatchRect() {
        if (manipulator != null) {
            Rect actualRect = new Rect((int) ((zoomRect.left + offset.x) * scale),
                    (int) ((zoomRect.top + offset.y) * scale), (int) ((zoomRect.right + offset.x) * scale),
                    (int) ((zoomRect.bottom + offset.y) * scale));
            manipulator.onRectChanged(actualRect);
        }
    }

    public RectF getZoomViewArea() {
        return zoomRect;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (zoomRect != null) {
            // Clips to everything outside zoomRect, so only the surroundings are dimmed and the
            // rectangle stays clear.
            canvas.clipRect(zoomRect, Region.Op.DIFFERENCE);
            canvas.drawColor(getResources().getColor(R.color.dim_bg_color));
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child is positioned from rectX and rectY, not from the layout bounds.
        rectView.setX(rectX);
        rectView.setY(rectY);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Every single tap goes to onTap, which does nothing here.
        onTap();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Consuming every event, including ACTION_DOWN, keeps the rest of each gesture coming to
        // the detector.
        return true;
    }

    /**
     * Set the custom magnifier size
     * 
     * @param size
     *            the size of the magnifier rect
     */
    public void setMagnifierRectSize(PointF size) {
        magnifierRectSize = size;
    }

    public void setMagnifierViewManipulator(MagnifierRectListener manipulator) {
        this.manipulator = manipulator;
    }

    /**
     * Set the offset between magnifier rect and actual view area(e.g. pdf page
     * decor view) the coordinates' origin of actual view area is top and left
     * of magnifier widget
     * 
     * @param startPoint
     *            the offset from <code>View</code> to actual View, e.g. pdf
     *            page decor view
     */
    public void setOffset(PointF startPoint) {
        offset = startPoint;
    }

    /**
     * Clamps the caller's rect in place and keeps that same object as zoomRect. It creates the
     * rectangle child on the first call, after zoomRect is set, because the child's constructor
     * reads it. It then notifies the listener.
     */
    public void setRect(RectF zoomRect) {
        clampToBounds(zoomRect);
        this.zoomRect = zoomRect;
        rectX = zoomRect.left;
        rectY = zoomRect.top;
        invalidate();
        if (rectView == null) {
            rectView = new MagnifierRectView(this, getContext());
            addView(rectView);
        }
        dispatchRect();
    }

    /**
     * Set the current factor between rectangle in actual view and magnifier
     * rectangle. If that's 2.0f, the actual image is enlarged by 2x within
     * magnifier rectangle
     * 
     * <p>
     * Note that you must call {@link #setRect(RectF)} after calling this
     * 
     * @param scale
     *            the scale factor
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

}
