/*
 * Positive-button handler of the rename dialog. A name that isBlank rejects shows an invalid-name
 * toast; otherwise the session's name is set. Either way the keyboard is hidden and search is
 * collapsed for the name field.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.annotation.SessionManager;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class RenameDialogClickListener implements android.content.DialogInterface.OnClickListener {
  final FileBrowserFragment fragment;
  final EditText nameField;
  final DocumentAnnotations file;

  RenameDialogClickListener(FileBrowserFragment fragment, EditText nameField, DocumentAnnotations file) {
    super();
    this.fragment = fragment;
    this.nameField = nameField;
    this.file = file;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {

      // Read once and used for both the check and the rename.
      String newName = nameField.getText().toString();
    // A rejected name leaves the session unchanged.
    if (FileBrowserFragment.isBlank(newName)) {
      String message = this.fragment.getString(R.string.toast_invalidfile_name);
      IAnnotateUtils.showShortToast(message, this.fragment.getActivity());
      this.fragment.hideKeyboardAndCollapseSearch(this.nameField);
    } else {
      // A valid name hides the keyboard first, then renames the session.
      this.fragment.hideKeyboardAndCollapseSearch(this.nameField);

      SessionManager sessionManager = ((IAnnotateApp)this.fragment.getActivity().getApplication()).getAppData().containers;
      this.nameField.getText().toString();
      // The name is set exactly as typed, without trimming.
      this.file.setName(newName);

    }

  }
}
