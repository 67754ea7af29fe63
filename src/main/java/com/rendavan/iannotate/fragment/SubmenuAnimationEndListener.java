/*
 * Extends SubmenuAnimationListener. At animation end it first runs the base class's handling, then
 * the optional action, which may be null.
 */
package com.rendavan.iannotate.fragment;

import android.view.animation.Animation;

final class SubmenuAnimationEndListener extends SubmenuAnimationListener {
    final PdfFragment fragment;
    final Runnable action;

    SubmenuAnimationEndListener(PdfFragment frag, Runnable action) {
        super(frag);
        fragment = frag;
        this.action = action;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The base handling runs first, so the action sees the state that handling leaves.
        super.onAnimationEnd(animation);

        if (this.action != null) {
            this.action.run();
        }
    }
}
