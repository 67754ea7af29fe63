/*
 * Hides the soft keyboard, using the reader view's window token to identify the window.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class HideKeyboardRunnable2 implements Runnable {
    final PdfFragment fragment;

    HideKeyboardRunnable2(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void run() {
        IAnnotateUtils.hideKeyboard(fragment.getActivity(), fragment.readerView.getWindowToken());
    }
}
