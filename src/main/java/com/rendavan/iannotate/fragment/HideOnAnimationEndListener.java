/*
 * Finishes a hide animation: when it ends, the owner's main menu is set to GONE, the owner's
 * deferred runnable runs, and then the optional end action runs.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.animation.Animation;

// 动画监听器：隐藏菜单动画结束时触发
final class HideOnAnimationEndListener implements Animation.AnimationListener {
    private final PdfFragment2 owner;
    /**
     * May be null, in which case only the menu and deferred steps run.
     */
    private final Runnable endAction;
    HideOnAnimationEndListener(PdfFragment2 owner, Runnable endAction) {
        this.owner = owner;
        this.endAction = endAction;
    }
    @Override
    public final void onAnimationStart(Animation animation) {}
    /**
     * owner.deferredRunnable is called without a null check, so it must be set before this
     * animation ends.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        // 隐藏菜单
        owner.mainMenuLayout.setVisibility(View.GONE);
        // 执行待处理的Runnable
        owner.deferredRunnable.run();
        if (endAction != null) {
            endAction.run();
        }
    }
    @Override
    public final void onAnimationRepeat(Animation animation) {}
}
