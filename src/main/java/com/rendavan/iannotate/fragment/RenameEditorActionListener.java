/*
 * Keyboard action handler for the password field. On the Done action it authenticates with the
 * field's text and the completion runnable, then dismisses the dialog.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class RenameEditorActionListener implements TextView.OnEditorActionListener {
    private final PdfFragment2 owner; private final Runnable onDone; private final android.support.v7.app.AlertDialog dialog;
    RenameEditorActionListener(PdfFragment2 owner, Runnable onDone, android.support.v7.app.AlertDialog dialog) {
        this.owner = owner; this.onDone = onDone; this.dialog = dialog;
    }
    @Override public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is consumed. Other actions return false so the editor's default
        // handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 应用重命名操作
            PdfFragment2.authenticate(owner, owner.passwordField.getText().toString(), onDone); dialog.dismiss();
            // Authentication is started before the dialog is dismissed, and the action is reported
            // as handled.
            return true;
        }
        return false;
    }
}
