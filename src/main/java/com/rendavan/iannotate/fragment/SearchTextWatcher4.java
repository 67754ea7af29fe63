/*
 * Switches the owner's callbacks according to whether the input holds text. Non-empty text calls
 * registerCallbacks(true) and empty text calls registerCallbacks(false), repeated on every change.
 * The before and after hooks do nothing.
 */
package com.rendavan.iannotate.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher4 implements TextWatcher {
    final SessionShareFragment owner;

    SearchTextWatcher4(SessionShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable s) {}

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            owner.registerCallbacks(true);
        } else {
            owner.registerCallbacks(false);
        }
    }
}
