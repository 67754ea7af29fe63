package com.rendavan.iannotate;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Layout listener that moves the activity's popupWindow to follow one view. After each global
 * layout pass it rebuilds the view's on-screen bounds and gives them to updateLocation. A view at
 * (10, 50) that is 100 by 40 gives Rect(10, 50, 110, 90).
 */
final class ViewBoundsListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final DocumentBrowserActivity activity;
    final View view;

    ViewBoundsListener(DocumentBrowserActivity documentbrowseractivity, View view1) {
        activity = documentbrowseractivity;
        view = view1;
    }

    @Override
    public final void onGlobalLayout() {
        int ai[] = new int[2];
        view.getLocationOnScreen(ai);
        Rect rect = new Rect(ai[0], ai[1], ai[0] + view.getWidth(), ai[1] + view.getHeight());
        activity.popupWindow.updateLocation(rect);
    }
}
