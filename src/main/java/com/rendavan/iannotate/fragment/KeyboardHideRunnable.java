/*
 * Hides the soft keyboard for the fragment view's window when run; hideKeyboardLater posts it with
 * a 100 ms delay, so the fragment must still have a view then.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class KeyboardHideRunnable implements Runnable {
    final CallbackFragment fragment;

    KeyboardHideRunnable(CallbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        IAnnotateUtils.hideKeyboard(this.fragment.getContext(), this.fragment.getView().getWindowToken());
    }
}
