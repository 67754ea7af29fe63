/*
 * Handles the search field's editor action: the search action submits the trimmed text, and every
 * action hides the keyboard.
 */
package com.rendavan.iannotate;

import android.view.KeyEvent;
import android.widget.TextView;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class SearchEditorActionListener2 implements TextView.OnEditorActionListener {
    final SearchUtilActivity activity;

    SearchEditorActionListener2(SearchUtilActivity searchUtilActivity) {
        this.activity = searchUtilActivity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean z = false;
        // Action id 3 is EditorInfo.IME_ACTION_SEARCH; other actions return false, so default
        // handling still applies to them.
        if (i == 3) {
            SearchUtilActivity.submitSearchQuery(this.activity, textView.getText().toString().trim());
            z = true;
        }
        IAnnotateUtils.hideKeyboard(this.activity, this.activity.searchEditText.getWindowToken());
        return z;
    }
}
