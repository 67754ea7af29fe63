/*
 * Reacts to the document browser drawer opening and closing by hiding the soft keyboard and
 * managing the session browser fragment shown in the drawer. On the first open it creates and
 * installs that fragment, passing the current session's local id as the preselection. On later
 * opens it asks the existing fragment to select that session instead. It reads and writes the
 * browser activity's fields directly, so those views must exist before the drawer can open.
 */
package com.rendavan.iannotate;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.SessionBrowserFragment;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class DocumentBrowserPanelListener implements DrawerLayout.DrawerListener {

    final DocumentBrowserActivity browser;

    DocumentBrowserPanelListener(DocumentBrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        IAnnotateUtils.hideKeyboard(browser, browser.workspaceNameEdit.getWindowToken());
        // The fragment manager, not the sessionBrowser field, decides whether the fragment exists,
        // so a fragment the framework already restored is reused and not replaced.
        if (browser.getSupportFragmentManager().findFragmentById(R.id.session_browser) == null) {
            browser.sessionBrowser = new SessionBrowserFragment();

            // With no current session, no arguments are set and nothing is preselected.
            if (browser.currentSession != null) {
                Bundle args = new Bundle();
                args.putInt("extra_selected_session_id", browser.currentSession.document.localId);

                browser.sessionBrowser.setArguments(args);
            }

            browser.getSupportFragmentManager().beginTransaction().replace(R.id.session_browser, browser.sessionBrowser).commit();
        }
        else {
            // Both checks are needed because the field can be null even while a fragment sits in
            // the container.
            if (browser.currentSession != null && browser.sessionBrowser != null) {
                browser.sessionBrowser.selectSession(browser.currentSession.document.localId);
            }
        }
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {}

    @Override
    public final void onDrawerStateChanged(int newState) {}

    @Override
    public final void onDrawerClosed(View view) {
        IAnnotateUtils.hideKeyboard(browser, view.getWindowToken());

        if (browser.sessionBrowser != null) {
            // Hides the search field's caret while the drawer is closed.
            browser.sessionBrowser.searchEditText.setCursorVisible(false);
        }
    }


}
