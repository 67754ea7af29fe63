/*
 * Hides the fragment's main menu once the animation it listens to has ended, so the menu stays
 * shown while it moves.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;

final class HideBarAnimationListener implements Animation.AnimationListener {
    final PdfFragment fragment;

    HideBarAnimationListener(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE also frees the menu's space in the layout.
        fragment.mainMenuLayout.setVisibility(View.GONE);
    }
}
