/*
 * Non-clickable spacer drawn from a ToolDivider's selected icon and sized to that bitmap plus
 * padding. ToolBar and ToolClickHandler insert it after the tool whose id equals the divider's
 * iconResId, and ToolClickHandler removes every instance when it rebuilds a group.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class ToolDividerView extends View {
	private ToolDivider toolDivider;
    private Bitmap iconBitmap;
    private Paint dividerPaint = new Paint();

    public ToolDividerView(Context context, ToolDivider toolDivider) {
        super(context);
        this.toolDivider = toolDivider;
        // Only the selected icon is decoded; iconResId serves as a lookup id elsewhere and is
        // never drawn here.
        this.iconBitmap = BitmapFactory.decodeResource(getResources(), toolDivider.selectedIconResId);
        // The id defaults to 102, the id that ToolBar.addTools leaves without a click handler.
        setId(toolDivider.toolId);
    }
    
    public final ToolDivider getToolDivider() {
        return this.toolDivider;
    }
    
    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawBitmap(iconBitmap, 0, 0, null);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The bitmap is drawn at 0,0, so padding adds space only to the right and below it.
        int width = iconBitmap.getWidth() + getPaddingLeft() + getPaddingRight();
        int height = iconBitmap.getHeight() + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }

}
