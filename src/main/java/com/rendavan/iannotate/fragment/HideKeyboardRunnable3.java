/*
 * Passes the owning fragment's activity, looked up when run executes rather than when the runnable
 * is built, to IAnnotateUtils.showKeyboard.
 */
package com.rendavan.iannotate.fragment;

import android.support.v4.app.FragmentActivity;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class HideKeyboardRunnable3 implements Runnable {
    final SessionShareFragment owner;

    HideKeyboardRunnable3(SessionShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FragmentActivity activity = owner.getActivity();
        owner.collaboratorInput.getWindowToken();
        IAnnotateUtils.showKeyboard(activity);
    }
}
