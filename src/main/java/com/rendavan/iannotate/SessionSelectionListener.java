package com.rendavan.iannotate;

import com.rendavan.annotation.DocumentAnnotations;

/**
 * Called when a session is picked in the drawer. The drawer always closes. Picking the session
 * that is already current, by reference, changes nothing else. Otherwise the old tab fragments are
 * removed before the new session becomes current and is opened.
 */
final class SessionSelectionListener implements com.rendavan.iannotate.fragment.OnSessionSelectedListener {
    final DocumentBrowserActivity activity;

    SessionSelectionListener(DocumentBrowserActivity documentbrowseractivity) {
        activity = documentbrowseractivity;
    }

    @Override
    public final void onSessionSelected(DocumentAnnotations documentannotations) {
        activity.closeSessionDrawer();
        if(activity.currentSession != documentannotations) {
            activity.removeTabFragments();
            activity.currentSession = documentannotations;
            activity.openSession();
        }
    }
}
