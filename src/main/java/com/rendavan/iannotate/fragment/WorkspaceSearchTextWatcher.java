/*
 * Watches the workspace search field to refilter sessions and toggle its clear button.
 */
package com.rendavan.iannotate.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class WorkspaceSearchTextWatcher implements TextWatcher {
    final SessionBrowserFragment fragment;

    WorkspaceSearchTextWatcher(SessionBrowserFragment sessionBrowserFragment) {
        fragment = sessionBrowserFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Filtering runs after each edit with the field's whole current text, not just the changed
        // range.
        fragment.filterSessions(fragment.searchEditText.getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is shown only while text is present. INVISIBLE rather than GONE keeps
        // its space in the layout, so the field does not shift.
        if (fragment.searchEditText.getText().length() > 0) {
            fragment.clearSearchButton.setVisibility(View.VISIBLE);
        } else {
            fragment.clearSearchButton.setVisibility(View.INVISIBLE);
        }
    }
};
