package com.rendavan.iannotate;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.fragment.SessionBrowserFragment;

import java.util.List;

/**
 * Callback from the session browser that makes sure a session is open and then selects it in the
 * browser.
 */
final class SessionBrowserListener implements com.rendavan.iannotate.fragment.OnActionListener {
    final DocumentBrowserActivity activity;

    SessionBrowserListener(DocumentBrowserActivity documentbrowseractivity) {
        activity = documentbrowseractivity;
    }

    @Override
    public final void onAction() {
        // A null tabsAdapter means no session has been opened yet. The first session from
        // listSessions(false) is then opened, but only if none is current and the list is not
        // empty.
        if (activity.tabsAdapter == null) {
            List list = activity.getAppInstance().getAppData().containers.listSessions(
                    false);
            if (activity.currentSession == null && list.size() > 0) {
                activity.currentSession = (DocumentAnnotations) list.get(0);
                activity.openSession();
            }
        }

        if (activity.currentSession != null) {
            // The fragment reference is looked up once and cached on the activity.
            if (activity.sessionBrowser == null) {
                activity.sessionBrowser = (SessionBrowserFragment) activity.getSupportFragmentManager()
                        .findFragmentById(R.id.session_browser);
            }
            // Selection is by localId. With no sessions at all, currentSession stays null and
            // nothing is selected.
            activity.sessionBrowser.selectSession(activity.currentSession.document.localId);
        }
    }
}
