package com.rendavan.iannotate.view;

import android.view.MotionEvent;
import android.view.View;

import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;

/**
 * Lets the user resize the wrist panel by dragging its grabber. A drag starts on a down event
 * inside the grabber while touch is enabled, or on a later move that lands on it. Each drag move
 * subtracts the vertical travel since the down point from the panel's current height, then clamps
 * and saves the result through clampHeight and relays out the panel. Each event also records in
 * preferences whether a touch is in progress.
 */
final class WristTouchListener implements View.OnTouchListener {
    boolean dragging;
    float downY;
    float lastY;
    final WristModeController owner;

    WristTouchListener(WristModeController owner) {
        this.owner = owner;
        dragging = false;
        downY = 0;
        lastY = 0;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Action codes: 0 is DOWN, 1 UP, 2 MOVE, 3 CANCEL; any other code is ignored but still
        // consumed.
        switch (event.getActionMasked()) {
            case 0:
                owner.touching = true;
                AppPreferences.getInstance(owner.context).putBoolean("wrist mode touch", true);
                if (owner.touchEnabled && owner.isOnGrabber(event.getX(), event.getY())) {
                    dragging = true;
                    downY = event.getY();
                    break;
                }
                break;
            case 1:
            case 3:
                AppPreferences.getInstance(owner.context).putBoolean("wrist mode touch", false);
                dragging = false;
                owner.panel.setAlpha(0.5f);
                owner.touching = false;
                break;
            case 2:
                AppPreferences.getInstance(owner.context).putBoolean("wrist mode touch", true);
                int height;
                if (dragging) {
                    new StringBuilder("##1309 touch move ").append(event.getY());
                    DebugLog.debug();
                    lastY = event.getY();
                    // Upward travel is negative and grows the panel; e.g. height 500, down at 40
                    // and a move to 10 give travel -30 and a new height of 530 before clamping.
                    float tempHeight = lastY - downY;
                    DebugLog.debug();
                    height = owner.panel.getLayoutParams().height;
                    DebugLog.debug();
                    // clampHeight also saves the height for the current orientation.
                    owner.wristHeight = owner.clampHeight((int) (((float) height) - tempHeight));
                    new StringBuilder("##1309 tempheight ").append(tempHeight).append(" height ").append(height);
                    DebugLog.debug();
                    owner.panel.getLayoutParams().height = owner.wristHeight;
                    owner.panel.requestLayout();
                    new StringBuilder("##1319 showview default ").append(owner.wristHeight);
                    DebugLog.debug();
                    break;
                }
                // With no active drag, a move that reaches the grabber starts one from that point.
                if (owner.isOnGrabber(event.getX(), event.getY())) {
                    dragging = true;
                    downY = event.getY();
                }
                break;
        }
        // Every event is consumed, so later MOVE and UP events keep coming to this listener.
        return true;
    }
}
