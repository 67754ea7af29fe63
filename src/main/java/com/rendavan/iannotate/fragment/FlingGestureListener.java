/*
 * Turns a horizontal fling that does not move rightwards on the main menu into a full-screen
 * toggle. Outside full screen the fling enters full screen; in full screen it exits action mode.
 * The menu view is whatever MenuTouchListener last stored as secondaryView, and every other
 * gesture callback returns false or does nothing.
 */
package com.rendavan.iannotate.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.rendavan.android.iannotate.R;

final class FlingGestureListener implements GestureDetector.OnGestureListener {
    final PdfFragment fragment;

    FlingGestureListener(PdfFragment pdfFragment) {
        this.fragment = pdfFragment;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // GestureDetector can report a fling with a null start event; such flings are ignored.
        if (start == null || end == null) {
            return false;
        }
        float distanceX = Math.abs(start.getX() - end.getX());
        float distanceY = Math.abs(start.getY() - end.getY());
        switch (this.fragment.secondaryView.getId()) {
            case R.id.main_menu_layout:
                // Acts only when horizontal travel is at least the vertical travel and the finger
                // did not move rightwards. For example, a fling from (300, 100) to (100, 120)
                // gives dx 200 and dy 20, and start x is above end x, so it toggles.
                if (!(distanceY > distanceX) && !(start.getX() < end.getX())) {
                    if (this.fragment.fullScreen) {
                        this.fragment.exitActionMode(true);
                        break;
                    }
                    this.fragment.enterFullScreen();
                    break;
                }
                break;
            default:
                // Views other than the main menu return false. The main menu always reports the
                // fling as handled, even when the direction test fails.
                return false;
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
    }

    @Override
    public final boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        return false;
    }
}
