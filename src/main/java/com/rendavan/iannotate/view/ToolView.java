/*
 * Tool button that draws a ToolItem's icon centered, over an optional background fill and, for
 * some tools, a colored circle. Its view id is the tool's id, which ToolBar and ToolClickHandler
 * use to find views and ask the ToolProvider for sub tools. Enabled, selected and color changes
 * swap the icon bitmap by decoding a different resource from the ToolItem, and setSelectedColor
 * also writes the color back into the shared ToolItem.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class ToolView extends View {
		
	private ToolItem tool;
   
	private Bitmap iconBitmap;
    private Paint circlePaint = new Paint();

    public ToolView(Context context, ToolItem tool) {
        super(context);
        this.tool = tool;
        this.iconBitmap = BitmapFactory.decodeResource(getResources(), tool.iconResId);
        setId(tool.id);
    }
    
    public final ToolItem getTool() {
        return this.tool;
    }
    
    @Override
    protected final void onDraw(Canvas canvas) {
    	
    	// if provided with valid background, draw background over entire toolview
    	int backgroundColor = tool.backgroundColor;
    	// A backgroundColor of 0 is taken as no background. The rect starts at 0,0, so its width
    	// and height also serve as the right and bottom edges.
    	if (backgroundColor != 0) {
    		Paint paint = new Paint();
            paint.setColor(backgroundColor);
        	RectF r = new RectF(0, 0, getWidth(), getHeight());
        	canvas.drawRect(r.left, r.top, r.width(), r.height(), paint);
    	}
    	
    	// single select groups and tools 1000 and 101 get a circle in the selected color while selected
       int id = tool.id;
    	// Type 2 tools and ids 1000 and 101 always draw the circle, painted transparent when not
    	// selected so the view's look changes only through selection.
    	if (tool.type == 2 || id == 1000 || id == 101) {
    		if (isSelected()) {
	        	circlePaint.setColor(tool.selectedColor);
	        } else {
	        	circlePaint.setColor(Color.TRANSPARENT);
	        }

	        circlePaint.setAntiAlias(true);
    		// The circle is centered on the icon's own half-size, not the view's; a 50 px wide
    		// icon gives a radius of 20 around 25,25.
    		canvas.drawCircle(iconBitmap.getWidth()/2, iconBitmap.getHeight()/2, iconBitmap.getWidth()/2.5f, circlePaint);
    	}
    	
        // Centers the icon: an 80 px wide view with a 50 px icon draws it at x 15; integer
        // division drops any odd pixel.
        canvas.drawBitmap(iconBitmap, (this.getWidth() - iconBitmap.getWidth()) / 2, (this.getHeight() - iconBitmap.getHeight()) / 2, null);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        int height;
        
        // A width or height of 0 in the ToolItem means size to the icon plus padding; any other
        // value is used as given, with padding not added.
        if (tool.width == 0) {
        	width = iconBitmap.getWidth() + getPaddingLeft() + getPaddingRight();
        } else {
        	width = tool.width;
        }
        
        if (tool.height == 0) {
			height = iconBitmap.getHeight() + getPaddingTop() + getPaddingBottom();        	
        } else {
        	height = tool.height;
        }

        setMeasuredDimension(width, height);
    }
    
    @Override
    public final void setEnabled(boolean enabled) {
    	// The icon is decoded again only when the state actually changes, so repeated calls with
    	// the same value cost nothing.
    	if (isEnabled() != enabled) {
    		if (enabled) {
    			iconBitmap = BitmapFactory.decodeResource(getResources(), tool.iconResId);
    		} else {
    			iconBitmap = BitmapFactory.decodeResource(getResources(), tool.disabledIconResId);
    		}
    	}
		super.setEnabled(enabled);
    }
    
    @Override
    public final void setSelected(boolean selected) {
    	// Selecting loads the selected icon and deselecting loads the normal icon, even when the
    	// view is disabled.
    	if (this.isSelected() != selected) {
	    	if (selected) {
	    		iconBitmap = BitmapFactory.decodeResource(getResources(), tool.selectedIconResId);
	    	}
	    	else {
	    		iconBitmap = BitmapFactory.decodeResource(getResources(), tool.iconResId);
	    	}
    	}
    	super.setSelected(selected);
	}
    
    public final void setSelectedColor(int selectedColor) {
    	tool.selectedColor = selectedColor;
    	
    	// simple color luminance function (for pixels)
    	double luminance = (0.299*Color.red(selectedColor) + 0.587*Color.green(selectedColor) + 0.114*Color.blue(selectedColor))/255;
    	boolean isDarkColor = 1-luminance < 0.5 ? false : true;
    	if (isDarkColor) {
    		iconBitmap = BitmapFactory.decodeResource(getResources(), tool.selectedIconResId);
    	} else {
    		iconBitmap = BitmapFactory.decodeResource(getResources(), tool.iconResId);
    	}
    	this.invalidate();
    }
}
