/*
 * Submits the trimmed search text when Enter is released in the search field.
 */
package com.rendavan.iannotate;

import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener3 implements View.OnKeyListener {
    final SearchUtilActivity activity;

    SearchKeyListener3(SearchUtilActivity searchUtilActivity) {
        this.activity = searchUtilActivity;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Key code 66 is KEYCODE_ENTER and action 1 is ACTION_UP, so one press submits once; other
        // keys stay unhandled.
        if (i != 66 || keyEvent.getAction() != 1) {
            return false;
        }
        SearchUtilActivity.submitSearchQuery(this.activity, this.activity.searchEditText.getText().toString().trim());
        return true;
    }
}
