/*
 * Touch filter for a CloudConnectionsFragment view. While shouldRefresh is true, ACTION_MOVE
 * events are consumed so the view cannot scroll. Down, up and all other events pass through.
 */
package com.rendavan.iannotate.fragment;

import android.view.MotionEvent;
import android.view.View;

final class ScrollLockTouchListener implements View.OnTouchListener {
    final CloudConnectionsFragment fragment;

    ScrollLockTouchListener(CloudConnectionsFragment cloudConnectionsFragment) {
        fragment = cloudConnectionsFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Consume move events while the flag is set
        if (fragment.shouldRefresh && event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        } else {
            return false;
        }

    }
};
