/*
 * Listener that takes a menu item view out of the layout once its animation ends.
 */
package com.rendavan.iannotate.util;

import android.view.View;
import android.view.animation.Animation;

import com.rendavan.iannotate.view.MenuItemView;

final class HideAfterAnimationListener implements Animation.AnimationListener {
    final MenuItemView menuItemView;

    HideAfterAnimationListener(MenuItemView menuItemView) {
        this.menuItemView = menuItemView;
    }

    public final void onAnimationEnd(Animation animation) {
        // Setting GONE keeps the view from showing again where it started once the slide ends, and
        // it frees the view's space in the layout.
        this.menuItemView.setVisibility(View.GONE);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
