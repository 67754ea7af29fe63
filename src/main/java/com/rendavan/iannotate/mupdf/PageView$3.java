package com.rendavan.iannotate.mupdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.rendavan.iannotate.util.DebugLog;

/**
 * Overlay for the stroke or shape being drawn; it raises itself above sibling views on every draw.
 */
class PageView$3 extends View {
    final PageView pageView;

    PageView$3(final PageView pageView, final Context context) {
        super(context);
        this.pageView = pageView;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        DebugLog.log();
        this.bringToFront();
        final float mSourceScale = this.pageView.mSourceScale;
        // Maps page units to this view's pixels: scale 2, width 800 and page width 400 give scaleX
        // 4.
        final float scaleX = mSourceScale * this.getWidth() / this.pageView.mSize.x;
        final float scaleY = this.pageView.mSourceScale * this.getHeight() / this.pageView.mSize.y;
        Paint paint = new Paint();
        // Freehand modes draw the current path. With mDrawing null they fall through to the line
        // and shape checks, which then draw nothing.
        drawingMode: {
            if (this.pageView.modeType != MuPDFView$Mode.Drawing) {
                if (this.pageView.modeType != MuPDFView$Mode.Erase) {
                    if (this.pageView.modeType != MuPDFView$Mode.Ink) {
                        if (this.pageView.modeType != MuPDFView$Mode.ZoomInk) {
                            break drawingMode;
                        }
                    }
                }
            }
            if (this.pageView.mDrawing != null) {
                this.pageView.drawPath(this.pageView.mDrawing, canvas, paint, scaleX, scaleY);
                return;
            }
        }
        if (this.pageView.modeType == MuPDFView$Mode.LineShape && this.pageView.mDrawing != null) {
            this.pageView.drawLine(canvas, paint, scaleX, scaleY);
            return;
        }
        if (this.pageView.modeType == MuPDFView$Mode.SquareShape || this.pageView.modeType == MuPDFView$Mode.CircleShape) {
            if (this.pageView.mDrawing != null) {
                this.pageView.drawShape(canvas, paint, scaleX, scaleY);
            }
        }
    }
}
