/*
 * Shows a menu item's icon by resolving drawable names from the item to resource ids at runtime
 * and decoding them into the bitmap that sets both the view's size and what it draws. The
 * constructor and setSelectedState pick the base or active image, setEnabled swaps in the enabled
 * or disabled image, and each change calls invalidate. onDraw paints a circle behind the icon,
 * white at alphaValue when selected and transparent otherwise, then draws the bitmap at the
 * origin.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.rendavan.iannotate.model.IAMenuItem;

/**
 * Draws the icon of a menu item, with a circle behind it when selected.
 */
public class MenuIconView extends View {

    private int resId;
    private Bitmap bitmap;
    private boolean isSelected;
    private int selectionColor = Color.TRANSPARENT;
    final Paint paint = new Paint();
    private int alphaValue = 255;
    private IAMenuItem menuItem;

    public MenuIconView(Context context, IAMenuItem menuItem) {
        super(context);
        this.menuItem = menuItem;
        setId(menuItem.getID());
        retrieveBitmap();
    }

    public void setAlphaValue(int newAlphaValue, boolean invalidate) {
        this.alphaValue = newAlphaValue;
        if (invalidate) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isSelected) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(Color.TRANSPARENT);
            // Unselected draws also reset alphaValue to 0, so a later selection keeps 0 unless
            // setSelectedState loads an active image (which restores 255) or setAlphaValue is
            // called.
            alphaValue = 0;
        }
        paint.setAntiAlias(true);
        // setAlpha replaces the alpha of the colour set above; with WHITE and 128 the circle is
        // half-opaque white.
        paint.setAlpha(alphaValue);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2.5F, paint);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    public void setSelectedState(int selectedColor, boolean selected) {
        this.selectionColor = selectedColor;
        this.isSelected = selected;
        // The active image is used only when selecting and the item names one; otherwise the
        // default image from retrieveBitmap is restored, which also replaces any image chosen by
        // setEnabled.
        if (this.isSelected && !TextUtils.isEmpty(menuItem.getImageIdActive())) {
            resId = getContext().getResources().getIdentifier(menuItem.getImageIdActive(), "drawable", getContext().getPackageName());
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
            alphaValue = 255;
        } else {
            retrieveBitmap();
        }
        invalidate();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            // A null name leaves the current bitmap in place.
            if (menuItem.getImageIdEnabled() != null) {
                resId = getContext().getResources().getIdentifier(menuItem.getImageIdEnabled(), "drawable", getContext().getPackageName());
                bitmap = BitmapFactory.decodeResource(getResources(), resId);

            }
        } else {
            if (menuItem.getImageIdDisabled() != null) {
                resId = getContext().getResources().getIdentifier(menuItem.getImageIdDisabled(), "drawable", getContext().getPackageName());
                bitmap = BitmapFactory.decodeResource(getResources(), resId);
            }
        }
        invalidate();
    }

    public IAMenuItem getMenuItem() {
        return menuItem;
    }

    private void retrieveBitmap() {
        // Items with ID 1002 or 1003 default to their disabled image and item 102 to its enabled
        // image; every other item uses its plain image name.
        if (menuItem.getID() == 1002 || menuItem.getID() == 1003) {
            resId = getContext().getResources().getIdentifier(menuItem.getImageIdDisabled(), "drawable", getContext().getPackageName());
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
        } else {
            if (menuItem.getID() == 102) {
                resId = getContext().getResources().getIdentifier(menuItem.getImageIdEnabled(), "drawable", getContext().getPackageName());
            } else {
                resId = getContext().getResources().getIdentifier(menuItem.getImageId(), "drawable", getContext().getPackageName());
            }
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
        }

    }

    public void setMenuItem(IAMenuItem menuItem) {
        // Only the reference changes; the bitmap and view id stay as they were until a later call
        // re-reads the item.
        this.menuItem = menuItem;
    }
}
