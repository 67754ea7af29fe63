/*
 * Rechecks the comment activity's send state after each edit of the watched text. The other two
 * TextWatcher callbacks do nothing, so the check only sees the text once the change is applied.
 */
package com.rendavan.iannotate;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Calls updateSendState() whenever the watched text changes.
 *
 */
final class CommentTextWatcher implements TextWatcher {
	final CommentActivity activity;

	CommentTextWatcher(CommentActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void afterTextChanged(Editable s) {
    	this.activity.updateSendState();
    }
}
