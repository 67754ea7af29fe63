/*
 * Dispatches clicks from the session browser's search field, clear button and create button by
 * view id, working on the owner fragment's fields.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.widget.EditText;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.AppState;

final class SessionButtonClickListener implements View.OnClickListener {
  final SessionBrowserFragment owner;

  SessionButtonClickListener(SessionBrowserFragment fb) {
    owner = fb;
  }

  @Override
  public final void onClick(View v) {
    switch (v.getId()) {
      case R.id.clear_search_imageView:
        // Clearing drops the remembered search text, empties the field and shows all sessions
        // again; filterSessions also re-sorts and refreshes the list.
        AppState.getInstance().pendingName = null;
        owner.searchEditText.setText("");
        owner.filterSessions("");
        break;
      case R.id.document_search_edittext:
        // Tapping the field shows the cursor that the IME back listener hides.
        owner.searchEditText.setCursorVisible(true);
        break;
      case R.id.create_session_btn: {
        // Shows a dialog asking for the name of the new session.
        owner.getApp().trackEvent("Workspace Picker", "click",
            "New Workspace Button");
        owner.getApp().getAppData();

        // Uses the same id as the rename field, so onPositiveClick finds it under the
        // dialog_new_session tag; its editor listener also creates the session on action id 6.
        EditText sessionNameEditText = new EditText(owner.getContext());
        sessionNameEditText.setId(R.id.session_name_edit_text);
        sessionNameEditText.setSingleLine();
        sessionNameEditText
            .setOnEditorActionListener(new CreateSessionEditorListener(
                owner));

        AlertDialogFragment dialog = AlertDialogFragment
            .createViewAlert(
                "dialog_new_session",
                owner.getString(R.string.alert_title_create_workspace),
                sessionNameEditText);
        dialog.show(owner.getFragmentManager(), "dialog_new_session");
        break;
      }
      default:
        break;
    }
  }
}
