/*
 * Animation that moves a menu item view from a starting top margin up to zero while fading its
 * icon out, by rewriting its RelativeLayout parameters on every frame.
 */
package com.rendavan.iannotate.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.rendavan.iannotate.view.MenuItemView;

final class FadeSlideAnimation extends Animation {
    final MenuSwitchCallback owner;
    final MenuItemView menuItemView;
    final int targetMargin;

    FadeSlideAnimation(MenuSwitchCallback owner, MenuItemView menuItemView, int targetMargin) {
        this.owner = owner;
        this.menuItemView = menuItemView;
        this.targetMargin = targetMargin;
    }

    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        RelativeLayout.LayoutParams targetLayoutParams = (RelativeLayout.LayoutParams) this.menuItemView.getLayoutParams();
        // Margin and alpha both shrink linearly with time: for a target margin of 144 at time 0.5,
        // the margin becomes 72 and the alpha becomes 127.
        targetLayoutParams.topMargin = (int) (((float) this.targetMargin) * (1.0F - interpolatedTime));
        this.menuItemView.setLayoutParams(targetLayoutParams);
        this.menuItemView.setIconAlpha((int) (255.0F * (1.0F - interpolatedTime)), false);
        super.applyTransformation(interpolatedTime, transformation);
    }
}
