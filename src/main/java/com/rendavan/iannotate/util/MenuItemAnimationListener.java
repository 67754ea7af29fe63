/*
 * Listener for the slide of one menu row. It keeps the row of the selected item hidden while the
 * row moves, and it shows the row again when the slide ends.
 */
package com.rendavan.iannotate.util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.view.MenuItemView;

final class MenuItemAnimationListener implements Animation.AnimationListener {
    final MenuItemView menuItemView;
    final int targetId;
    final LinearLayout parentLayout;

    MenuItemAnimationListener(MenuItemView menuItemView, int targetId, LinearLayout parentLayout) {
        this.menuItemView = menuItemView;
        this.targetId = targetId;
        this.parentLayout = parentLayout;
    }

    public final void onAnimationEnd(Animation animation) {
        // This runs for every row, selected or not, so a row hidden at the start always becomes
        // visible again.
        this.parentLayout.setVisibility(View.VISIBLE);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
        // Only the row whose item id equals targetId is hidden here; other rows are left as they
        // are.
        if (this.menuItemView.getMenuItem().getInt(MenuItem2.KEY_ID) == this.targetId) {
            this.parentLayout.setVisibility(View.INVISIBLE);
        }
    }
}
