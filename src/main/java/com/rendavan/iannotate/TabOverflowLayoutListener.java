/*
 * Caps the overflow popup's content height at a third of the available height after each layout
 * change.
 */
package com.rendavan.iannotate;

import android.view.View;
import android.view.ViewGroup;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class TabOverflowLayoutListener implements View.OnLayoutChangeListener {
    final TabOverflowPopup owner;

    TabOverflowLayoutListener(TabOverflowPopup tabOverflowPopup) { owner = tabOverflowPopup; }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final int maxHeight = IAnnotateUtils.getAvailableHeight(owner.activity) / 3;

        // Worked: with 1500 px available, maxHeight is 500. A view measuring 620 px is set to 500,
        // while a 400 px view is left alone; the relayout then sees at most 500 and changes
        // nothing more.
        if (view.getMeasuredHeight() > maxHeight) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = maxHeight;
            view.setLayoutParams(layoutParams);
        }
    }
}
