/*
 * After the previous step completes, animates the fragment's menu out, then re-enables the
 * full-screen transition through PdfFragment's static helper.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.CompletionCallback;

final class RefreshCompleteListener implements CompletionCallback {
    final PdfFragment fragment;

    RefreshCompleteListener(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onComplete(Object state) {
        fragment.animateMenuOut();
        PdfFragment.enableFullScreenTransition(fragment);
    }
}
