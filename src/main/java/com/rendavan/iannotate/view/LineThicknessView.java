/*
 * Draws a thickness sample. The sample is a filled bar in the current paint colour whose height is
 * thickness over maxItemCount, scaled to the middle half of a drawable's height, plus a black ring
 * when the inherited selected flag is set. The drawable is decoded only for its size and is never
 * drawn, but its width and height set the measured size and every coordinate in onDraw.
 * setCircleColor repaints at once, while setThickness takes effect on the next draw.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;

/**
 * Draws a bar whose height reflects a line thickness.
 */
public class LineThicknessView extends CircleColorView {
    private static final String TAG = LineThicknessView.class.getSimpleName();

    private Bitmap bitmap;

    private int thickness;
    private int paintColor;
    private int maxItemCount;

    private int selectionColor = Color.TRANSPARENT;

    public LineThicknessView(Context context, int color, int thickness, int maxItemCount) {
        super(context, color);
        this.thickness = thickness;
        this.paintColor = color;
        this.maxItemCount = maxItemCount;
        // Decoded once; onMeasure and onDraw both read it, so it must exist before the first
        // layout pass.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_undo_normal);
    }

    @Override
    public void setCircleColor(int selectedColor) {
        this.paintColor = selectedColor;
        invalidate();
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are overridden, so the view is always exactly the bitmap's
        // size.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());

    }

    final Paint paint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        if (selected) {
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(Utils.convertDpToPixels(getContext(), 2));

            // The ring sits at (width / 2, width / 2) with radius width / 2.5, so a 100 px wide
            // bitmap gets a radius of 40.
            canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getWidth() / 2, (float) (bitmap.getWidth() / 2.5), paint);
        }

        paint.setStyle(Style.FILL);
        final int centre = bitmap.getWidth() / 2;
        final int maxTop = bitmap.getHeight() / 4;
        final int maxBottom = bitmap.getHeight() - maxTop;
        // Example for a 100x100 bitmap: maxTop 25, maxBottom 75, maxHeight 50; thickness 3 of
        // maxItemCount 5 gives height 30, so the bar spans 35 to 65 vertically and 20 to 80
        // horizontally. Integer division truncates, and a maxItemCount of 0 throws
        // ArithmeticException.
        final int maxHeight = (maxBottom - maxTop);
        /*
         * The bar height is the thickness's share of maxItemCount applied to
         * the middle half of the bitmap.
         */
        int height = (thickness * maxHeight) / maxItemCount;
        AppLog.d(TAG, "thickness height=" + height);
        final int left = bitmap.getWidth() / 5;
        final int right = bitmap.getWidth() - bitmap.getWidth() / 5;
        paint.setColor(paintColor);
        canvas.drawRect(left, (centre - height / 2), right, (centre + height / 2), paint);
    }

}
