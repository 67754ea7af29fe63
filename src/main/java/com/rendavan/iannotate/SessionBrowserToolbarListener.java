/*
 * Connects the workspace toolbar to the session browser. Account opens the account screen, Folia
 * finishes the browser, sort calls the browser fragment's registerCallbacks with false, and close
 * does nothing.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class SessionBrowserToolbarListener implements ToolbarCallbacks {
    final SessionBrowserActivity activity;

    SessionBrowserToolbarListener(SessionBrowserActivity sessionBrowserActivity) {
        this.activity = sessionBrowserActivity;
    }

    @Override // com.rendavan.iannotate.ToolbarCallbacks
    public final void onAccountClicked() {
        // Request code 2 tags the account screen's result for this activity.
        IAnnotateUtils.startMyAccountActivity((ActivityContextHost) this.activity, 2);
    }

    @Override // com.rendavan.iannotate.ToolbarCallbacks
    public final void onCloseClicked() {
    }

    @Override // com.rendavan.iannotate.ToolbarCallbacks
    public final void onFoliaClicked() {
        this.activity.finish();
    }

    @Override // com.rendavan.iannotate.ToolbarCallbacks
    public final void onSortClicked() {
        if (this.activity.browserFragment != null) {
            // The fragment may be null, in which case sort does nothing.
            this.activity.browserFragment.registerCallbacks(false);
        }
    }
}
