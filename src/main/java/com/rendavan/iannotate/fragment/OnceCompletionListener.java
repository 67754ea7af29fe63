/*
 * Completion callback that acts on its first call only. On tablets it first dismisses an open
 * colour palette. With reopen set, it resets the toolbar and forwards the state to next once the
 * reset runs NotifyCompleteRunnable; otherwise it forwards the state at once.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class OnceCompletionListener implements CompletionCallback {
    /**
     * Set on the first completion; later calls return without any effect.
     */
    boolean completed;
    final PdfFragment fragment;
    final boolean reopen;
    final CompletionCallback next;

    OnceCompletionListener(PdfFragment frag, boolean reopenFlag, CompletionCallback next) {
        fragment = frag;

        reopen = reopenFlag;
        this.next = next;
    }

    @Override
    public final void onComplete(Object state) {
        if (!completed) {
            completed = true;

            if (IAnnotateUtils.isTablet(fragment.getActivity()) && fragment.colorPalette != null) {
                fragment.colorPalette.dismiss();
            }

            if (reopen) {
                fragment.resetToolbar(new NotifyCompleteRunnable(this, state));

                // On phones in full screen, the menu is also animated out once the reset has been
                // started.
                if (fragment.fullScreen) {
                    if (!fragment.isTablet) {
                        fragment.animateMenuOut();
                    }
                }
            } else if (next != null) {
                next.onComplete(state);
            }
        }
    }
}
