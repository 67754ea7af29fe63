/*
 * Draws one menu button from a MenuItem2: a bitmap icon looked up by drawable name, with a circle
 * behind it while selected. Which image name is used depends on the item id, the selection and the
 * enabled state. Each switch resolves the name with getIdentifier and decodes a new bitmap, and
 * onMeasure always sizes the view to that bitmap. Callers change its look through updateState,
 * setEnabled and setIconAlpha.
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

import com.rendavan.iannotate.model.MenuItem2;

public final class MenuItemView extends View {
    /**
     * The state of this istance
     */
    private int state = 0;
    /**
     * The paint for circle
     */
    final Paint paint = new Paint();
    /**
     * Selected or not
     */
    private boolean selected;
    /**
     * Its id also becomes this view's id in the constructor.
     */
    private MenuItem2 menuItem;
    private Bitmap icon;
    private int iconResId;
    /**
     * Alpha of the selection circle only. The icon bitmap is drawn with no paint.
     */
    private int alpha = 0xff;

    public MenuItemView(Context context, MenuItem2 menuItem) {
        super(context);
        this.menuItem = menuItem;
        setId(menuItem.getInt(MenuItem2.KEY_ID));
        loadIcon();
    }

    /**
     * Ids 1001 and 1002 start with the disabled image, id 1000 with the enabled image, and every
     * other id with KEY_IMAGE_ID.
     */
    private void loadIcon() {
        if (menuItem.getInt(MenuItem2.KEY_ID) == 1001 || menuItem.getInt(MenuItem2.KEY_ID) == 1002) {
            iconResId = getContext().getResources().getIdentifier(menuItem.getString(MenuItem2.KEY_IMAGE_ID_DISABLED), "drawable",
                    getContext().getPackageName());
        } else if (menuItem.getInt(MenuItem2.KEY_ID) == 1000) {
            iconResId = getContext().getResources().getIdentifier(menuItem.getString(MenuItem2.KEY_IMAGE_ID_ENABLED), "drawable",
                    getContext().getPackageName());
        } else {
            iconResId = getContext().getResources().getIdentifier(menuItem.getString(MenuItem2.KEY_IMAGE_ID), "drawable",
                    getContext().getPackageName());
        }
        icon = BitmapFactory.decodeResource(getResources(), iconResId);
    }

    public final void setIconAlpha(int alpha, boolean refresh) {
        this.alpha = alpha;
        if (refresh) {
            invalidate();
        }
    }

    /**
     * A selected item with a non-empty active image switches to it and restores full alpha. Any
     * other case reloads the base icon through loadIcon, which replaces an icon chosen earlier by
     * setEnabled.
     */
    public final void updateState(int state, boolean selected) {
        this.state = state;
        this.selected = selected;
        if (this.selected && !TextUtils.isEmpty(menuItem.getString(MenuItem2.KEY_IMAGE_ID_ACTIVE))) {
            iconResId = getContext().getResources().getIdentifier(menuItem.getString(MenuItem2.KEY_IMAGE_ID_ACTIVE), "drawable",
                    getContext().getPackageName());
            icon = BitmapFactory.decodeResource(getResources(), iconResId);
            alpha = 0xff;
        } else {
            loadIcon();
        }
        invalidate();
    }

    public final MenuItem2 getMenuItem() {
        return menuItem;
    }

    @Override
    public final boolean isSelected() {
        return selected;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Unselected also zeroes the stored alpha. A later selection draws a transparent circle
        // until setIconAlpha, or updateState with an active image, sets it again.
        if (selected) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(0);
            alpha = 0;
        }
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        // Centered on the icon. For a 50 px icon the circle sits at (25,25) with radius 20, a bit
        // inside the icon edge.
        canvas.drawCircle(icon.getWidth() / 2, icon.getHeight() / 2, icon.getWidth() / 2.5f, paint);
        canvas.drawBitmap(icon, 0, 0, null);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's size constraints are overridden by the icon size. super is called first
        // only to satisfy the measure contract.
        setMeasuredDimension(icon.getWidth(), icon.getHeight());
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            // When the matching image name is null, the current icon is kept.
            if (null != menuItem.getString(MenuItem2.KEY_IMAGE_ID_ENABLED)) {
                iconResId = getContext().getResources().getIdentifier(menuItem.getString(MenuItem2.KEY_IMAGE_ID_ENABLED),
                        "drawable", getContext().getPackageName());
                icon = BitmapFactory.decodeResource(getResources(), iconResId);
            }
        } else {
            if (null != menuItem.getString(MenuItem2.KEY_IMAGE_ID_DISABLED)) {
                iconResId = getContext().getResources().getIdentifier(menuItem.getString(MenuItem2.KEY_IMAGE_ID_DISABLED),
                        "drawable", getContext().getPackageName());
                icon = BitmapFactory.decodeResource(getResources(), iconResId);
            }
        }
        invalidate();
    }

    /**
     * Only the reference changes. The view id and icon stay as they are until loadIcon or
     * setEnabled runs again.
     */
    public final void setMenuItem(MenuItem2 menuItem) {
        this.menuItem = menuItem;
    }

}
