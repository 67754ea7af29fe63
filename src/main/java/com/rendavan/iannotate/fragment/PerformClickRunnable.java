/*
 * When run, simulates a tap on the given view, which calls its OnClickListener as a real tap
 * would.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

final class PerformClickRunnable implements Runnable {
    final PdfFragment fragment;
    final View textView;

    PerformClickRunnable(PdfFragment frag, View view) {
        fragment = frag;
        textView = view;
    }

    @Override
    public final void run() {
        textView.performClick();
    }
}
