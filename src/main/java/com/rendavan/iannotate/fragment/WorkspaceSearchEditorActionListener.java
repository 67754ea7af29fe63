/*
 * Editor action handler for the workspace search field.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class WorkspaceSearchEditorActionListener implements TextView.OnEditorActionListener {
    final SessionBrowserFragment fragment;

    WorkspaceSearchEditorActionListener(SessionBrowserFragment sessionBrowserFragment) {
        fragment = sessionBrowserFragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The cursor is hidden on every editor action. The keyboard is hidden only for
        // IME_ACTION_DONE with a non-null KeyEvent, so a DONE arriving with a null event leaves it
        // up.
        fragment.searchEditText.setCursorVisible(false);
        if (event != null && actionId == EditorInfo.IME_ACTION_DONE) {
            IAnnotateUtils.hideKeyboard(fragment.getActivity(), fragment.searchEditText.getWindowToken());
        }
        // Returning false leaves the action unconsumed
        return false;
    }
}
