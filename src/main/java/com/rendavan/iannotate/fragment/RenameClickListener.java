/*
 * Dialog button handler that passes the text of the owner's password field and the completion
 * runnable to PdfFragment2.authenticate. The button index is not checked.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;

final class RenameClickListener implements DialogInterface.OnClickListener {
    private final PdfFragment2 owner; private final Runnable onDone;
    RenameClickListener(PdfFragment2 owner, Runnable onDone) {
        this.owner = owner; this.onDone = onDone;
    }
    @Override public final void onClick(DialogInterface dialogInterface, int i) {
        PdfFragment2.authenticate(owner, owner.passwordField.getText().toString(), onDone);
    }
}
