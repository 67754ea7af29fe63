/*
 * Stops the close icon from mirroring its row's pressed state during down and move events, and
 * restores the mirroring on any other action, such as up or cancel. Returning false leaves the
 * event unconsumed, so the icon's click listener still fires.
 */
package com.rendavan.iannotate.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

final class OverflowTouchListener implements OnTouchListener {
    final TabAdapter adapter;

    OverflowTouchListener(TabAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        ImageView imageView = (ImageView) v;
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_DOWN:
            imageView.setDuplicateParentStateEnabled(false);
            break;
            default:
                imageView.setDuplicateParentStateEnabled(true);
                break;
        }
        return false;
    }
}
