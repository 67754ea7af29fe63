package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A ColorWindow for lists shown from buttons. On tablets it opens at the given position; it can
 * be kept above its anchor, and when it is opened from a dialog its position is taken in the
 * dialog's window.
 */
public class FloatingWindow extends ColorWindow {

    public interface OnDismissListener extends PopupWindow.OnDismissListener {
    }

    private boolean tablet;
    private int xPosition;
    private int yPosition;

    public FloatingWindow(Context context, View contentView) {
        super(context, contentView);
    }

    public void setFromDialog(boolean fromDialog) {
        windowCoordinates = fromDialog;
    }

    public void setShowAlwaysTop(boolean alwaysTop) {
        alwaysAbove = alwaysTop;
    }

    public void setTablet(boolean tablet) {
        this.tablet = tablet;
    }

    public void setxPosition(int x) {
        xPosition = x;
    }

    public void setyPosition(int y) {
        yPosition = y;
    }

    @Override
    public void show(View anchor) {
        useFixedPosition = tablet;
        fixedLeft = xPosition;
        fixedTop = yPosition;
        super.show(anchor);
    }
}
