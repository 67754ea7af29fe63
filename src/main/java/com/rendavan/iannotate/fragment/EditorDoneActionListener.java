/*
 * Treats the keyboard's Done action as a request to add the typed collaborator and consumes it by
 * returning true. Any other action returns false and gets the default handling.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorDoneActionListener implements TextView.OnEditorActionListener {
    final SessionShareFragment owner;

    EditorDoneActionListener(SessionShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            owner.addCollaborator();
            return true;
        }

        return false;
    }
}
