/*
 * Key listener for the header's name and description editors that commits an edit when Enter is
 * released. Every other key or action returns false, so normal typing reaches the field.
 */
package com.rendavan.iannotate;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class WorkspaceNameKeyListener implements android.view.View.OnKeyListener {
    final DocumentBrowserActivity activity;

    WorkspaceNameKeyListener(DocumentBrowserActivity documentbrowseractivity) {
        activity = documentbrowseractivity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        new StringBuilder("@@@@@keyCode: ").append(event.getKeyCode());
        DebugLog.error();
        if(event.getAction() != KeyEvent.ACTION_UP || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            return false;

        } else {

            // Unlike ToolbarClickListener, this does not compare with the shown name, so Enter on
            // an unchanged name still calls setName and records the rename event.
            if(v.getId() == R.id.header_workspace_name_edittext) {
                String workspaceNameTrimmed = activity.workspaceNameEdit.getText().toString().trim();
                // A blank name shows a toast and leaves the editor open. Enter is consumed either
                // way, so no newline reaches the field.
                if (!TextUtils.isEmpty(workspaceNameTrimmed)) {
                    activity.workspaceNameText.setText(workspaceNameTrimmed);
                    activity.cancelWorkspaceNameEdit();
                    IAnnotateUtils.hideKeyboard(activity, activity.workspaceNameEdit.getWindowToken());
                    activity.currentSession.setName(workspaceNameTrimmed);
                    // Both branches set the back icon to the normal logo once editing ends.
                    activity.backImage.setImageResource(R.drawable.ic_ai_logo_normal);
                    activity.getAppInstance().trackEvent("Workspace", "rename", "Workspace Rename");

                } else {
                    IAnnotateUtils.showShortToastResource(R.string.toast_workspace_name_empty_message, activity);
                }
                return true;

            } else if (v.getId() == R.id.header_desc_edittext) {
                activity.commitDescriptionEdit();
                activity.backImage.setImageResource(R.drawable.ic_ai_logo_normal);
                return true;
            }
        }

        // Enter on any other view is not consumed.
        return false;
    }
}
