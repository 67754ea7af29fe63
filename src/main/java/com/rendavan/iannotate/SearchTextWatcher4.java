/*
 * Shows the search activity's clear button while the search field has text and hides it when the
 * field becomes empty; the before and after callbacks do nothing.
 */
package com.rendavan.iannotate;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher4 implements TextWatcher {
    final SearchUtilActivity activity;

    SearchTextWatcher4(SearchUtilActivity searchUtilActivity) {
        this.activity = searchUtilActivity;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Visibility 0 is View.VISIBLE and 8 is View.GONE, so the hidden button takes no layout
        // space.
        if (charSequence.length() > 0) {
            this.activity.clearSearchButton.setVisibility(0);
        } else {
            this.activity.clearSearchButton.setVisibility(8);
        }
    }
}
