/*
 * Completion callback that rebuilds the fragment's phone toolbar and then passes the same state to
 * an optional next callback. A null next ends the chain.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.CompletionCallback;

final class CompletionChainListener implements CompletionCallback {
    final PdfFragment fragment;
    final CompletionCallback next;

    CompletionChainListener(final PdfFragment frag, final CompletionCallback next) {
        fragment = frag;
        this.next = next;
    }

    @Override
    public final void onComplete(Object state) {
        fragment.buildPhoneToolbar();
        if (next != null) {
            next.onComplete(state);
        }
    }
}
