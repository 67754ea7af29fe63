/*
 * Turns flings on the fragment's main menu layout into a full-screen request. PageTouchListener
 * stores the touched view in placeholderView before handing the event to the gesture detector, and
 * onFling reads that view to decide whether to act. The other gesture callbacks return false or do
 * nothing.
 */
package com.rendavan.iannotate.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.rendavan.android.iannotate.R;

/*package*/ final class PageFlingListener implements GestureDetector.OnGestureListener {
  final PdfFragment2 fragment;

  /*package*/ PageFlingListener(final PdfFragment2 fragment) {
    this.fragment = fragment;
  }

  @Override public final boolean onDown(MotionEvent event) { return false; }

  @Override
  public final boolean onFling(final MotionEvent from, final MotionEvent to, final float xVelocity, final float yVelocity) {
    boolean result;
    if (from != null && to != null) {
      switch (this.fragment.placeholderView.getId()) {
        case R.id.main_menu_layout:
          final float xSpan = Math.abs(from.getX() - to.getX());
          final float ySpan = Math.abs(from.getY() - to.getY());
          // Full screen is entered only for a mostly horizontal right-to-left fling. From x 300 to
          // 100 with a y change of 50 qualifies, but from 100 to 300 does not.
          if (!((ySpan > xSpan) || (from.getX() < to.getX()))) {
            this.fragment.enterFullScreen();
          }
          result = true;
          break;
        default:
          result = false;
      }
    } else {
      result = false;
    }
    return result;
  }

  @Override public final void onLongPress(MotionEvent event) { }

  @Override public final boolean onScroll(MotionEvent from, MotionEvent to, float distanceX, float distanceY) { return false; }

  @Override public final void onShowPress(MotionEvent event) { }

  @Override public final boolean onSingleTapUp(MotionEvent event) { return false; }
}
