/*
 * Handles the editor action of the new-session name field, turning a valid trimmed name into a
 * session created by the owning fragment.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

final class CreateSessionEditorListener implements TextView.OnEditorActionListener {
  final SessionBrowserFragment owner;

  CreateSessionEditorListener(SessionBrowserFragment fb) {
    owner = fb;
  }

  @Override
  public final boolean onEditorAction(TextView textv, int actionId, KeyEvent keyev) {

    boolean consumed = false;
    if (actionId == 6) {

      String sessionName = textv.getText().toString().trim();

      // An invalid name leaves the dialog open, and validateSessionName has already shown a toast
      // explaining why.
      if (owner.validateSessionName(sessionName)) {

        ((android.support.v7.app.AlertDialog) textv.getTag()).dismiss();

        owner
        .getApp().trackEvent("Workspace Picker", "create",
            "New Workspace Creation");

        owner.createSession(sessionName);
      }

      // Action id 6 is consumed even when the name is rejected; any other id returns false so
      // default handling applies.
      consumed = true;
    }
    return consumed;
  }
}
