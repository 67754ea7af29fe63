package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.CompletionCallback;

/**
 * Rebuilds the toolbar, and slides the main menu out only on a tablet in full screen. It then runs the
 * optional action.
 */
final class ReloadCompletionListener implements CompletionCallback {
    final PdfFragment fragment;
    final Runnable action;

    ReloadCompletionListener(PdfFragment frag, Runnable act) {
        fragment = frag;
        action = act;
    }

    @Override
    public final void onComplete(Object state) {
        fragment.buildPhoneToolbar();

        if (fragment.isTablet && fragment.fullScreen) {
            PdfFragment.slideOutMainMenu(fragment);
        }

        if (action != null) {
            action.run();
        }
    }
}
