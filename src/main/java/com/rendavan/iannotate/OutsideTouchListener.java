/*
 * Touch interceptor for the tab overflow popup: a touch outside the popup dismisses it and is
 * consumed, and every other touch returns false so the popup handles it normally.
 */
package com.rendavan.iannotate;

import android.view.MotionEvent;
import android.view.View;

final class OutsideTouchListener implements View.OnTouchListener {
    final TabOverflowPopup owner;

    OutsideTouchListener(TabOverflowPopup tabOverflowPopup) { owner = tabOverflowPopup; }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            owner.activity.tabPopup.dismiss();
            return true;
        }

        return false;
    }
}
