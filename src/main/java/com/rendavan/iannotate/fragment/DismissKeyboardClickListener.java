/*
 * Dialog button handler that hides the soft keyboard raised for the given EditText and then
 * dismisses the dialog.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class DismissKeyboardClickListener implements DialogInterface.OnClickListener {
    final PdfFragment fragment;
    final EditText text;

    DismissKeyboardClickListener(PdfFragment frag, EditText ref) {
        fragment = frag;
        text = ref;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The field's window token is used here, before dismiss() runs.
        IAnnotateUtils.hideKeyboard(fragment.getActivity(), text.getWindowToken());
        dialog.dismiss();
    }
}
