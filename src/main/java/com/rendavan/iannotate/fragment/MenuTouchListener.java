/*
 * Stores every touched menu view as the fragment's secondaryView. Main-menu touches are fed to the
 * fragment's gesture detector and consumed; touches on other views return false so normal handling
 * continues.
 */
package com.rendavan.iannotate.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.rendavan.android.iannotate.R;

final class MenuTouchListener implements View.OnTouchListener {
    final PdfFragment fragment;

    MenuTouchListener(PdfFragment pdfFragment) {
        this.fragment = pdfFragment;
    }

    @Override
    public final boolean onTouch(View menu, MotionEvent event) {
        // Assigned before the id check because FlingGestureListener switches on this view's id.
        this.fragment.secondaryView = menu;
        switch (menu.getId()) {
            case R.id.main_menu_layout:
                this.fragment.gestureDetector.onTouchEvent(event);
                return true;
            default:
                return false;
        }
    }
}
