package com.rendavan.iannotate;

import android.os.Bundle;
import android.support.v4.widget.t;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.SessionBrowserFragment;
import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * Listener for DocumentBrowserActivity; reads and replaces the activity's fields directly.
 */
final class DocumentBrowserPanelListener implements t {

    final DocumentBrowserActivity browser;

    DocumentBrowserPanelListener(DocumentBrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public final void a() {
        IAnnotateUtils.hideKeyboard(browser, browser.inputView.getWindowToken());
        // The fragment is created only when the container is empty; later calls just reselect the
        // current document's session.
        if (browser.getSupportFragmentManager().findFragmentById(R.id.session_browser) == null) {
            browser.sessionBrowserFragment = new SessionBrowserFragment();

            // Without a current document the fragment starts with no selected session.
            if (browser.currentDocument != null) {
                Bundle args = new Bundle();
                args.putInt("extra_selected_session_id", browser.currentDocument.session.id);

                browser.sessionBrowserFragment.setArguments(args);
            }

            browser.getSupportFragmentManager().beginTransaction().replace(R.id.session_browser, browser.sessionBrowserFragment).commit();
        }
        else {
            // Both checks are needed: the fragment can be in the container while the field is
            // null.
            if (browser.currentDocument != null && browser.sessionBrowserFragment != null) {
                browser.sessionBrowserFragment.selectSession(browser.currentDocument.session.id);
            }
        }
    }

    @Override
    public final void a(float slideOffset) {}

    @Override
    public final void a(View view) {
        IAnnotateUtils.hideKeyboard(browser, view.getWindowToken());

        if (browser.sessionBrowserFragment != null) {
            // Hides the cursor in the browser's search field.
            browser.sessionBrowserFragment.searchEditText.setCursorVisible(false);
        }
    }


}
