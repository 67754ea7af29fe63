/*
 * Runnable that hides the soft keyboard by passing the fragment's context and its reader view's
 * window token, both read when run, to IAnnotateUtils.hideKeyboard.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class KeyboardHider implements Runnable {
    final PdfFragment2 fragment;

    KeyboardHider(PdfFragment2 pdfFragment2) {
        this.fragment = pdfFragment2;
    }

    @Override
    public final void run() {
        IAnnotateUtils.hideKeyboard(this.fragment.getContext(), this.fragment.readerView.getWindowToken());
    }
}
