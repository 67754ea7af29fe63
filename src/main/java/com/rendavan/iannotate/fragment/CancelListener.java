/*
 * Dialog cancel handler bound to the owning fragment; on cancel it copies the fragment's
 * authCancelListener into a local variable when that field is non-null, and does nothing else.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    private final PdfFragment2 owner;
    CancelListener(PdfFragment2 owner) { this.owner = owner; }
    @Override public final void onCancel(DialogInterface dialogInterface) {
        if (owner.authCancelListener != null) {
            AuthCancelListener listener = owner.authCancelListener;
        }
    }
}
