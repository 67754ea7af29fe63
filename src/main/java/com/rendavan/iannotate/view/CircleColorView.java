/*
 * Draws a colour swatch as a filled circle sized 36 dp unless the measure spec limits it, and
 * strokes a ring around it in the selection colour while selected. setSelected stores the flag in
 * the view's own fields, which isSelected and onDraw read, and redraws. One Paint is shared by
 * both circles, so onDraw resets its style and colour before each one.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * A colour swatch: a filled circle in its colour, with a ring in the selection colour while it is
 * selected.
 */
public class CircleColorView extends View {
    /**
     * The preferred edge in dp. resolveSize lets an exact spec, or a smaller at-most spec,
     * override it.
     */
    private static final int SIZE_DP = 36;

    protected boolean selected;
    /** Set with selected; subclasses draw their own highlight from it. */
    protected boolean highlighted;
    private int circleColor;
    private int selectionColor = Color.BLACK;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleColorView(Context context, int color) {
        super(context);
        this.circleColor = color;
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        invalidate();
    }

    public int getCircleColor() {
        return circleColor;
    }

    /**
     * The colour of the ring drawn around a selected swatch.
     */
    public void setSelectioColor(int color) {
        this.selectionColor = color;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // isSelected returns this field rather than the framework's flag, and onDraw reads it.
        this.selected = selected;
        this.highlighted = selected;
        invalidate();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = IAnnotateUtils.dpToPx(getContext(), SIZE_DP);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The shorter half-side is used so the circle fits a view that is not square.
        float radius = Math.min(cx, cy);
        float ring = IAnnotateUtils.dpToPx(getContext(), 2);
        if (selected) {
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(ring);
            circlePaint.setColor(selectionColor);
            // The stroke is centred at radius - ring / 2, so the ring's outer edge meets the
            // view's edge. For example, a 72 px view with a 4 px ring strokes between 32 and 36,
            // and the fill below at radius 28 leaves a 4 px gap.
            canvas.drawCircle(cx, cy, radius - ring / 2, circlePaint);
        }
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius - 2 * ring, circlePaint);
    }
}
