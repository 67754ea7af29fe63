/*
 * Small marker view that draws one filled rectangle in a semi-transparent color. Its size comes
 * from dimension resources: the rectangle's width plus a margin on each side, and the landmark
 * height.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.rendavan.android.iannotate.R;

public final class LandmarkView extends View {
    private int color;
    /**
     * These initializers run after super(context), so getResources() already has a context to use.
     */
    private int landmarkWidth = getResources().getDimensionPixelSize(R.dimen.annotation_landmark_width);
    private int landmarkHeight = getResources().getDimensionPixelSize(R.dimen.annotation_landmark_height);
    private int landmarkMargin = getResources().getDimensionPixelSize(R.dimen.landmark_margin);
    Paint paint;

    public LandmarkView(Context context) {
        super(context);
        paint = new Paint();
    }

    public final int getColor() {
        return this.color;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        paint.setColor(color);
        paint.setAntiAlias(true);
        // The bar spans x from the margin to the margin plus the width; e.g. margin 4 and width 10
        // give x 4..14 inside an 18-pixel-wide view.
        canvas.drawRect((float) this.landmarkMargin, 0.0F, (float) (this.landmarkMargin + this.landmarkWidth), (float) this.landmarkHeight, this.paint);
        super.onDraw(canvas);
    }
    
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the size is always fixed by the resources.
        setMeasuredDimension(landmarkWidth + landmarkMargin * 2,landmarkHeight);
    }

    // Keeps the RGB part and forces a semi-transparent alpha
    public final void setColor(int color) {
        // Alpha byte 0x66 is 102 of 255, about 40% opacity; e.g. 0xFFFF0000 becomes 0x66FF0000.
        this.color = (color & 0xffffff) | 0x66000000;
        invalidate();
    }
}
