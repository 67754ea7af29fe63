/*
 * Records each touched view in the fragment's placeholderView, which PageFlingListener later
 * reads. It feeds touches on the main menu layout to the gesture detector and consumes only those.
 */
package com.rendavan.iannotate.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.rendavan.android.iannotate.R;

/*package*/ final class PageTouchListener implements View.OnTouchListener {
  final PdfFragment2 fragment;

  /*package*/ PageTouchListener(final PdfFragment2 fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean onTouch(final View view, final MotionEvent event) {
    boolean consumed;
    this.fragment.placeholderView = view;
    switch (view.getId()) {
      case R.id.main_menu_layout:
        this.fragment.gestureDetector.onTouchEvent(event);
        consumed = true;
        break;
      default:
        consumed = false;
    }
    return consumed;
  }
}
