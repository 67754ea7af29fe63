/*
 * Grows the wrist panel's layout height from 0 to the controller's wristHeight over the
 * animation's run. At each step it relays out the panel and brings it to the front. It turns on
 * the controller's touch handling when the target height is reached or a frame brings no change.
 */
package com.rendavan.iannotate.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.rendavan.iannotate.util.DebugLog;

final class ExpandAnimation extends Animation {
    final WristModeController owner;
    final View view;

    ExpandAnimation(WristModeController owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        new StringBuilder("##1319 applyTransformation ").append(owner.wristHeight).append(" Interpolated time ").append(interpolatedTime);
        DebugLog.trace();
        // Height scales linearly with time; e.g. wristHeight 600 at interpolatedTime 0.5 gives
        // 300, and at 1.0 it equals wristHeight.
        int height = (int) (((float) owner.wristHeight) * interpolatedTime);
        new StringBuilder("##1319 applyTransformation height now ").append(view.getLayoutParams().height);
        DebugLog.trace();
        // A frame that leaves the height unchanged skips the relayout and enables touch.
        if (view.getLayoutParams().height == height) {
            owner.setTouchEnabled(true);
        } else {
            view.getLayoutParams().height = height;
            view.requestLayout();
            view.bringToFront();
            if (height == owner.wristHeight) {
                owner.setTouchEnabled(true);
            }
        }
    }

    @Override
    public final boolean willChangeBounds() {
        return true;
    }
}
