/*
 * Confirm handler for a name-entry dialog. The dialog's EditText and a DocumentAnnotations service
 * are captured at construction and read when the button is pressed.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.annotation.SessionManager;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * Handles the confirm button of the name dialog: rejects an empty name, otherwise hides the
 * keyboard and hands over to the session list.
 */
final class CreateFolderClickListener implements DialogInterface.OnClickListener {

    final PdfFragment fragment;
    final EditText nameField;
    final DocumentAnnotations cloudService;

    CreateFolderClickListener(PdfFragment frag, EditText name, DocumentAnnotations service) {
        fragment = frag;
        nameField = name;
        cloudService = service;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String inputComboName = nameField.getText().toString();

        // Trimming first means a name of only spaces, such as "   ", counts as empty and is
        // rejected with a toast.
        if (TextUtils.isEmpty(inputComboName.trim().trim())) {
            IAnnotateUtils.showShortToast(fragment.getString(R.string.toast_invalidfile_name), fragment
                    .getActivity());
            // The keyboard is hidden on both paths, using the EditText's window token.
            IAnnotateUtils.hideKeyboard(fragment.getActivity(), nameField.getWindowToken());
        } else {
            IAnnotateUtils.hideKeyboard(fragment.getActivity(), nameField.getWindowToken());

            // The SessionManager comes from the application's shared data, so the activity's
            // Application must be an IAnnotateApp or the cast throws ClassCastException.
            SessionManager parent = ((IAnnotateApp) (fragment.getActivity().getApplication())).getAppData()
                    .containers;

            String folderName = nameField.getText().toString();

            new CreateFolderCallback(this);
            parent.unimplemented();
        }
    }
}
