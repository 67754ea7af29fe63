/*
 * Preview of a pen setting: a horizontal bar in the current color, with height proportional to
 * thickness over maxThickness. A ring is drawn when the inherited highlighted flag is set. The
 * undo icon bitmap only sets the view's size and drawing bounds, and is never drawn.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

public class ThicknessPreviewView extends CircleColorView {
    @SuppressWarnings("unused")
    private static final String TAG = ThicknessPreviewView.class.getSimpleName();

    private int flags = 0;
    private int thickness;
    /**
     * Shadows the color passed to the superclass. Only this copy is used for the bar.
     */
    private int color;
    private int maxThickness;
    private Bitmap icon;
    /**
     * The paint for circle
     */
    final Paint paint = new Paint();

    public ThicknessPreviewView(Context context, int color, int defaultThickness, int maxThickness) {
        super(context, color);
        this.thickness = defaultThickness;
        this.color = color;
        this.maxThickness = maxThickness;
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_undo_light);
    }

    public int getThickness() {
        return thickness;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 2 dp ring has radius width/2.5. For a 50 px icon it is centered at (25,25) with
        // radius 20.
        if (highlighted) {
            // Draw a circle around icon
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(IAnnotateUtils.dpToPx(getContext(), 2));
            canvas.drawCircle(icon.getWidth() / 2, icon.getWidth() / 2, (float) (icon.getWidth() / (2.5)), paint);
        }
        // The shared paint is reset to FILL because the ring left it in STROKE.
        paint.setStyle(Paint.Style.FILL);
        int centerX = icon.getWidth() / 2;
        int range = icon.getHeight() / 4;
        // The bar can grow over the middle half of the icon height. Example: a 48 px icon gives
        // range 12 and 24 px of room, so thickness 5 of 10 yields a 12 px bar spanning x 9..39.
        int realThickness = (icon.getHeight() - range - range) * thickness / maxThickness;
        DebugLog.e();
        int left = icon.getWidth() / 5;
        int right = icon.getWidth() - icon.getWidth() / 5;
        paint.setColor(color);
        // The vertical center uses half the icon width, which is the middle only for a square
        // icon.
        canvas.drawRect(left, centerX - realThickness / 2, right, centerX + realThickness / 2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(icon.getWidth(), icon.getHeight());
    }

    @Override
    public void setCircleColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * No invalidate here, unlike setCircleColor, so the caller must trigger a redraw.
     */
    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

}
