package com.rendavan.iannotate;

import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * Routes the session drawer toolbar's callbacks to the activity. The Folia and close buttons both
 * close the drawer, account opens the account screen with request code 1, and sort calls
 * registerCallbacks(false) on the session browser when that browser exists.
 */
final class ToolbarActionListener implements ToolbarCallbacks {
    final DocumentBrowserActivity activity;

    ToolbarActionListener(DocumentBrowserActivity documentbrowseractivity) {
        activity = documentbrowseractivity;
    }

    @Override
    public final void onFoliaClicked() {
        activity.closeSessionDrawer();
    }

    @Override
    public final void onAccountClicked() {
        IAnnotateUtils.startMyAccountActivity(activity, 1);
    }

    @Override
    public final void onSortClicked() {
        if(activity.sessionBrowser != null)
            activity.sessionBrowser.registerCallbacks(false);
    }

    @Override
    public final void onCloseClicked() {
        activity.drawerLayout.closeDrawer(activity.sessionDrawer);
    }
}
