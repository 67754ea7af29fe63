/*
 * Dialog button handler bound to the owning fragment; on any click it copies the fragment's
 * authCancelListener into a local variable when that field is non-null, and does nothing else.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private final PdfFragment2 owner;
    DismissClickListener(PdfFragment2 owner) { this.owner = owner; }
    @Override public final void onClick(DialogInterface dialogInterface, int i) {
        if (owner.authCancelListener != null) {
            AuthCancelListener listener = owner.authCancelListener;
        }
    }
}
