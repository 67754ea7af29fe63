/*
 * Shows a magnified region of a PDF page and lets the user draw ink on it. As a
 * MagnifierRectListener it receives that region in page pixels, cancels any running render and
 * starts a PageRenderTask that renders the region into originalBitmap through MuPDFCore. Touches
 * away from the edges become strokes: they are stored in strokes, drawn by the child InkPathsView
 * and reported to an InkDrawListener in page coordinates. The render and the coordinate math read
 * the core, page number, page size, page origin, rect size and zoom scale setters, so those need
 * values before the first rect change or touch.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.iannotate.DrawingPointF;
import com.rendavan.iannotate.mupdf.CancellableAsyncTask;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;

public class ZoomInkView extends ViewGroup implements MagnifierRectListener {
    private static final String TAG = ZoomInkView.class.getSimpleName();
    /**
     * Each entry is an ArrayList of DrawingPointF for one stroke. InkPathsView takes the stroke's
     * look from its first point. The list stays null until the first stroke.
     */
    protected ArrayList strokes;

    /**
     * Point to represent page size measured in pixels
     */
    Point actualPageSize;
    /**
     * Read by PageRenderDefinition on the render thread.
     */
    MuPDFCore core;
    /**
     * Only one task is kept: onRectChanged cancels and drops the previous one before creating the
     * next.
     */
    CancellableAsyncTask renderTask;
    private float scaleY;
    private float lastY;
    private float lastX;
    private InkDrawListener signatureListener;
    /**
     * True from stroke creation until finishStroke, so onStrokeEnd fires once per stroke.
     */
    private boolean drawing;
    private PointF pageOrigin;
    int pageNumber;
    private PointF magnifierRectSize;
    /**
     * Measured width divided by the magnifier rect width, set in onMeasure. It maps touch
     * distances to page pixels and scales pen widths in InkPathsView.
     */
    float scaleX;
    /**
     * Multiplies pen widths in InkPathsView. It stays 0 until setZoomScale is called.
     */
    float zoomScale;
    /**
     * True while the finger is inside the drawable area with a stroke begun. It lets a move that
     * re-enters from the edge start a new stroke.
     */
    boolean pressed = false;
    /**
     * Render target filled in the background by PageRenderDefinition, then drawn as-is by onDraw.
     */
    Bitmap originalBitmap;
    /**
     * Magnifier region in page pixels, as sent by MagnifierView.dispatchRect. It is null until the
     * first onRectChanged, and its origin is added to every captured point.
     */
    Rect magnifierRect;
    private Paint bitmapPaint;
    /**
     * Pen width in pixels, converted from the "zoom ink thickness" dp preference (default 6, so 12
     * px at density 2). It also serves as the touch edge margin.
     */
    private int inkThickness;
    View inkView;

    public ZoomInkView(Context context, Bitmap bitmap) {
        super(context);
        originalBitmap = bitmap;
        magnifierRect = null;
        setWillNotDraw(false);
        bitmapPaint = new Paint();
        inkThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppPreferences.getInstance(getContext()).getIntOrDefault("zoom ink thickness", 6),
                getResources().getDisplayMetrics());
        Paint inkPaint = new Paint();
        // The ink child shares this view's fields through its owner reference, so it needs no
        // copies.
        inkView = new InkPathsView(this, getContext(), inkPaint);
        addView(inkView);
        requestLayout();
    }

    /**
     * Keeps size's aspect ratio at the given width. Example: size (200,100) with referenceWidth 50
     * gives (50,25). A referenceWidth of 0 gives x 0 and y equal to referenceHeight.
     */
    public static Point scalePointToRatio(Point size, int referenceWidth, int referenceHeight) {
        Point point = new Point();
        int height = referenceWidth != 0 ? (int) ((float) referenceWidth / size.x * size.y) : referenceHeight;
        point.x = referenceWidth;
        point.y = height;
        return point;
    }

    private void finishStroke() {
        if (drawing) {
            if (null != signatureListener) {
                signatureListener.onStrokeEnd();
            }
            drawing = false;
        }
    }

    /**
     * lastX and lastY start at the press, so the 2 px move threshold is measured from there.
     */
    private void startStroke(float x, float y) {
        createStroke(x, y);
        drawing = true;
        lastX = x;
        lastY = y;
    }

    /**
     * The listener gets the raw touch converted to page coordinates. The stored point instead gets
     * the magnifier origin added, so InkPathsView can subtract the current origin.
     */
    private void createStroke(float x, float y) {
        if (strokes == null) {
            strokes = new ArrayList();
        }
        if (signatureListener != null) {
            signatureListener.onStrokeStart(toPageCoords(x, y));
        }
        ArrayList s = new ArrayList<PointF>();
        DrawingPointF point = new DrawingPointF(x, y);
        point.offset(magnifierRect.left, magnifierRect.top);
        setAnnotationDefaultProperties(point);
        s.add(point);
        strokes.add(s);
        inkView.invalidate();
    }

    /**
     * pageScale is the smaller of the view-to-rect ratios. Dividing magnifierRect by it and
     * subtracting pageOrigin gives the region in page coordinates. Example: pageScale 2, rect left
     * 300 and origin x 50 give 100, and touch x 40 at scaleX 2 adds 20, for 120.
     */
    private PointF toPageCoords(float x, float y) {
        float pageScale = Math.min((float) getMeasuredWidth() / (float) magnifierRectSize.x, (float) getMeasuredHeight()
                / (float) magnifierRectSize.y);
        RectF actualMagnifierRect = new RectF(magnifierRect.left / pageScale - pageOrigin.x, magnifierRect.top
                / pageScale - pageOrigin.y, magnifierRect.right / pageScale - pageOrigin.x, magnifierRect.bottom
                / pageScale - pageOrigin.y);
        x = (actualMagnifierRect.left + x / scaleX);
        y = (actualMagnifierRect.top + y / scaleY);
        return new PointF(x, y);
    }

    /**
     * These values are copied into every point. InkPathsView only reads them from the first point
     * of each stroke.
     */
    private void setAnnotationDefaultProperties(DrawingPointF point) {
        point.penType = IAnnotateUtils.getColorForType(getContext(), 104);
        // Alpha preference, defaulting to fully opaque 0xff.
        point.penColor = AppPreferences.getInstance(getContext()).getIntOrDefault("zoom ink color alpha",
                0xff);
        point.penWidth = inkThickness;
    }

    @Override
    public final void onRectChanged(Rect actualArea) {
        // Stored before the render starts, because the task reads this field while it runs.
        magnifierRect = actualArea;
        if (renderTask != null) {
            renderTask.cancelAndWait();
            renderTask = null;
        }
        PageRenderDefinition renderDefinition = new PageRenderDefinition(this, core);
        renderTask = new PageRenderTask(this, renderDefinition);
        renderTask.execute(new Void[0]);
        // Existing strokes are redrawn at their new offset against the moved region.
        if (strokes != null && !strokes.isEmpty()) {
            inkView.invalidate();
        }
    }

    /**
     * Both size getters return 0 until setMagnifierRectSize is called.
     */
    public int getMagnifierRectHeight() {
        return magnifierRectSize == null ? 0 : (int) magnifierRectSize.y;
    }

    public int getMagnifierRectWidth() {
        return magnifierRectSize == null ? 0 : (int) magnifierRectSize.x;
    }

    /**
     * Returns 0 x 0 when there is no bitmap.
     */
    public Point getOriginalBitmapSize() {
        Point originalSize = new Point();
        if (originalBitmap != null) {
            originalSize.x = originalBitmap.getWidth();
            originalSize.y = originalBitmap.getHeight();
        }
        return originalSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until both the bitmap and a region exist. The bitmap is drawn at its
        // own size from the top-left corner.
        if (originalBitmap != null && magnifierRect != null) {
            Rect drawingRect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
            new StringBuilder("drawingRect = ").append(drawingRect).append(", magnifierRect = ").append(magnifierRect);
            DebugLog.b();
            canvas.drawBitmap(originalBitmap, null, drawingRect, bitmapPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DebugLog.b();
        if (inkView != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // The ink child fills the whole view, so its coordinates match the touch coordinates.
            inkView.layout(0, 0, width, height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until a rect size is set, measurement falls back to the default.
        if (magnifierRectSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height follows the rect's aspect ratio. If an exact height is smaller, the view
            // fits to that height instead. Example: width 600 and rect 200x100 give height 300,
            // but an exact 250 gives 500x250 with both scales 2.5.
            int height = (int) (width / magnifierRectSize.x * magnifierRectSize.y);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY && height > MeasureSpec.getSize(heightMeasureSpec)) {
                height = MeasureSpec.getSize(heightMeasureSpec);
                width = (int) (height / magnifierRectSize.y * magnifierRectSize.x);
            }
            scaleX = (float) width / magnifierRectSize.x;
            scaleY = (float) height / magnifierRectSize.y;
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        // Touches within one pen width of any edge are ignored, so no stroke reaches the border.
        int edgeThreshold = inkThickness;
        // getAction is not masked, so events from secondary pointers match no case and are only
        // consumed.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (y < edgeThreshold || x < edgeThreshold || x > getMeasuredWidth() - edgeThreshold || y > getMeasuredHeight() - edgeThreshold) {
                break;
            }
            startStroke(x, y);
            pressed = true;
            break;
        case MotionEvent.ACTION_MOVE:
            // Moving into the margin ends the current stroke. Coming back out starts a new one.
            if (y < edgeThreshold || x < edgeThreshold || x > getMeasuredWidth() - edgeThreshold || y > getMeasuredHeight() - edgeThreshold) {
                if (pressed) {
                    finishStroke();
                    pressed = false;
                }
                return true;
            } else if (!pressed) {
                startStroke(x, y);
                pressed = true;
                break;
            }
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            // Moves under 2 px on both axes are skipped. From (100,100), a move to (101,101) is
            // dropped, while (103,100) is added.
            if (dx >= 2 || dy >= 2) {
                if (drawing) {
                    if (strokes != null && strokes.size() > 0) {
                        if (signatureListener != null) {
                            signatureListener.onStrokeMove(toPageCoords(x, y));
                        }
                        ArrayList s = (ArrayList) strokes.get(strokes.size() - 1);
                        DrawingPointF point = new DrawingPointF(x, y);
                        point.offset(magnifierRect.left, magnifierRect.top);
                        setAnnotationDefaultProperties(point);
                        s.add(point);
                    }
                    inkView.invalidate();
                } else {
                    createStroke(x, y);
                    drawing = true;
                }
                lastX = x;
                lastY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
            pressed = false;
            finishStroke();
            break;
        }
        // Every event is consumed, including those ignored at the edges, so the rest of the
        // gesture keeps arriving.
        return true;
    }

    /**
     * Full page size passed to drawPage, so the magnifier region is cut from a page rendered at
     * this size.
     */
    public void setActualPageSize(Point actualPageSize) {
        this.actualPageSize = actualPageSize;
    }

    public void setCore(MuPDFCore core) {
        this.core = core;
    }

    /**
     * Layout is requested again because onMeasure derives the view size and scaleX/scaleY from
     * this size.
     */
    public void setMagnifierRectSize(PointF size) {
        magnifierRectSize = size;
        requestLayout();
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * Subtracted in toPageCoords to turn magnifier pixels into page-relative coordinates.
     */
    public void setPageViewStartPoint(PointF startPoint) {
        pageOrigin = startPoint;
    }

    public void setSignatureDrawlistener(InkDrawListener listener) {
        signatureListener = listener;
    }

    /**
     * Takes effect at the next ink redraw.
     */
    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

}
