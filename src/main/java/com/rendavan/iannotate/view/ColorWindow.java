package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * A floating window that shows a content view next to an anchor: below it, or above it when
 * there is no room below, centred on it and kept inside the screen. Callers may pin it to a fixed
 * position or give offsets from the anchor. The fields are read when the window is shown.
 */
public class ColorWindow {
    private static final int GAP_DP = 8;

    public boolean focusable = true;
    public boolean outsideTouchable;
    /** Leaves room between anchor and window for the pointer; false puts the window flush. */
    public boolean showArrow = true;
    public boolean useFixedPosition;
    public boolean fixedPosition;
    public int fixedTop;
    public int fixedLeft;
    public boolean hasOffsetX;
    public boolean hasOffsetY;
    public int offsetX;
    public int offsetY;
    /** The annotation the window acts on, when it was made for one. */
    public Annotation selectedAnnotation;
    public Annotation annotation;

    protected final Context context;
    protected final PopupWindow popupWindow;
    protected final View contentView;
    private View anchorView;
    private View parentView;
    private boolean dismissOnOutsideTouch;
    boolean alwaysAbove;
    boolean windowCoordinates;

    public ColorWindow(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background lets touches outside reach the window, so it can close on them.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public ColorWindow(Context context, Annotation annotation, EditActionView actionView) {
        this(context, actionView);
        this.selectedAnnotation = annotation;
        this.annotation = annotation;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setDismissOnOutsideTouch(boolean dismiss) {
        this.dismissOnOutsideTouch = dismiss;
    }

    /**
     * Each of the dismiss setters replaces the listener set before.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void setDismissListener(final DismissListener listener) {
        popupWindow.setOnDismissListener(listener == null ? null : new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    public View getAnchorView() {
        return anchorView;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void close() {
        dismiss();
    }

    public void show(View anchor) {
        anchorView = anchor;
        int[] location = new int[2];
        if (windowCoordinates) {
            anchor.getLocationInWindow(location);
        } else {
            anchor.getLocationOnScreen(location);
        }
        showAt(new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight()), anchor);
    }

    /**
     * Shows the window next to a pin, as for any anchor view.
     */
    public void showAtPin(View pin) {
        show(pin);
    }

    /**
     * anchorRect is in screen coordinates; parent gives the window to show in.
     */
    public void showAt(Rect anchorRect, View parent) {
        if (anchorView == null) {
            anchorView = parent;
        }
        parentView = parent;
        popupWindow.setFocusable(focusable);
        popupWindow.setOutsideTouchable(outsideTouchable || dismissOnOutsideTouch);
        Point position = positionFor(anchorRect);
        if (popupWindow.isShowing()) {
            popupWindow.update(position.x, position.y, -1, -1);
        } else {
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, position.x, position.y);
        }
    }

    /**
     * Moves a showing window next to a new anchor rect.
     */
    public void updateLocation(Rect anchorRect) {
        if (popupWindow.isShowing() && parentView != null) {
            Point position = positionFor(anchorRect);
            popupWindow.update(position.x, position.y, -1, -1);
        }
    }

    private Point positionFor(Rect anchorRect) {
        if (useFixedPosition || fixedPosition) {
            return new Point(fixedLeft, fixedTop);
        }
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int gap = showArrow ? IAnnotateUtils.dpToPx(context, GAP_DP) : 0;

        int x = hasOffsetX ? anchorRect.left + offsetX : anchorRect.centerX() - width / 2;
        x = Math.max(0, Math.min(x, screenWidth - width));

        int y;
        if (hasOffsetY) {
            y = anchorRect.top + offsetY;
        } else {
            int below = anchorRect.bottom + gap;
            int above = anchorRect.top - gap - height;
            y = (alwaysAbove || below + height > screenHeight) && above >= 0 ? above : below;
        }
        return new Point(x, Math.max(0, y));
    }
}
