/*
 * Callbacks that AlertDialogFragment sends to its host. The first argument is the dialog's request
 * id and the second is the dialog; onItemClick2's third argument is the chosen list index.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;

public interface DialogActionHandler {
    void onCancelled(String arg1, DialogInterface arg2);

    void onDismissed(String arg1, DialogInterface arg2);

    void onItemClick2(String arg1, DialogInterface arg2, int arg3);

    void onNegativeClick(String arg1, DialogInterface arg2);

    void onNeutralClick(String arg1, DialogInterface arg2);

    void onPositiveClick(String arg1, DialogInterface arg2);
}
