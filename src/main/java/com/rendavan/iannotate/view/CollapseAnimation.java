/*
 * Shrinks a view's layout height from a starting value to zero over the animation's run.
 * WristModeController uses it to close the wrist panel, with CollapseListener attached.
 */
package com.rendavan.iannotate.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class CollapseAnimation extends Animation {
    final WristModeController owner;
    final int startHeight;
    final View view;

    CollapseAnimation(WristModeController owner, int initialHeight, View view) {
        this.owner = owner;
        startHeight = initialHeight;
        this.view = view;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // Height falls linearly with time; e.g. startHeight 400 at interpolatedTime 0.25 gives 400
        // - 100 = 300, and 0 at time 1.0.
        int newHeight = startHeight - ((int) (((float) startHeight) * interpolatedTime));
        if (view.getLayoutParams().height != newHeight) {
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }
    }

    @Override
    public final boolean willChangeBounds() {
        return true;
    }
}
