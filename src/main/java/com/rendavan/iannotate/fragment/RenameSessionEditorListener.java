/*
 * Handles the editor action of the rename field: on action id 6 it closes the dialog kept in the
 * view's tag and hands the trimmed text to the owner's renameSession.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

final class RenameSessionEditorListener implements TextView.OnEditorActionListener {
  final SessionBrowserFragment owner;

  RenameSessionEditorListener(SessionBrowserFragment fb) {
    owner = fb;
  }

  @Override
  public final boolean onEditorAction(TextView textv, int actionId, KeyEvent keyev) {
    boolean consumed = false;
    if (actionId == 6) {
      String sessionName = textv.getText().toString().trim();

      ((android.support.v7.app.AlertDialog) textv.getTag()).dismiss();

      owner.renameSession(sessionName);

      consumed = true;
    }
    return consumed;
  }
}
