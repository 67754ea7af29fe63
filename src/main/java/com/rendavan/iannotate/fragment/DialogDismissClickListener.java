/*
 * Dialog button listener that hides the keyboard and collapses search for the given name field,
 * then closes the dialog.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

final class DialogDismissClickListener implements android.content.DialogInterface.OnClickListener {
  final FileBrowserFragment fragment;
  final EditText nameField;

  DialogDismissClickListener(FileBrowserFragment fragment, EditText nameField) {
    super();
    this.fragment = fragment;
    this.nameField = nameField;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Runs before dismiss, so the keyboard is hidden while the field is still attached.
    fragment.hideKeyboardAndCollapseSearch(nameField);
    dialog.dismiss();
  }
}
