/*
 * Reacts to the end of a submenu animation using two flags held on the listener. Recovery rebuilds
 * the tablet toolbar; a hide makes the contextual menu gone and exits action mode; a show does
 * nothing further.
 */
package com.rendavan.iannotate.fragment;

import android.view.animation.Animation;

import com.rendavan.iannotate.util.DebugLog;

class SubmenuAnimationListener implements Animation.AnimationListener {
    /**
     * Non-final so the flags can change between animations. They are read only when an animation
     * ends, and showSubmenu starts false.
     */
    boolean onAnimationEndRecover;
    boolean showSubmenu;
    final PdfFragment fragment;

    SubmenuAnimationListener(PdfFragment pdfFragment) {
        this.fragment = pdfFragment;
        this.onAnimationEndRecover = false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.onAnimationEndRecover) {
            this.fragment.buildTabletToolbar();
        } else if (!this.showSubmenu) {
            // Visibility 8 is View.GONE, so the hidden menu takes no layout space.
            this.fragment.contextualMenuLayout.setVisibility(8);
            this.fragment.exitActionMode(true);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        String str = PdfFragment.TAG;
        new StringBuilder("###Animation onAnimation start showSubmenu ").append(this.showSubmenu);
        DebugLog.debug();
    }
}
