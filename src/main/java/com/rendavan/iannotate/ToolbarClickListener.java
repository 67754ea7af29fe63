package com.rendavan.iannotate;

import android.content.Intent;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.AlertDialogFragment;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.util.Logger;

/**
 * Shared click handler for the document browser's header, bottom bar and popups. An open name or
 * description editor takes priority: while either is visible, any click commits that edit and the
 * view id is ignored. Only when neither is open does the click go to the action for the clicked
 * view. Actions that add content first check the session's add privilege, and without it fall back
 * by plan to a contact dialog, an upgrade dialog or a toast. Request codes passed to
 * activity-launching calls must match what the activity handles when results come back.
 */
final class ToolbarClickListener implements android.view.View.OnClickListener {
    final DocumentBrowserActivity activity;

    ToolbarClickListener(DocumentBrowserActivity documentbrowseractivity) {
        activity = documentbrowseractivity;
    }

    @Override
    public final void onClick(View view) {
        // A visibility of 0 is View.VISIBLE, so this tests whether the name editor is open.
        if(activity.workspaceNameEdit.getVisibility() == 0) {
            // A blank name is not taken; the shown name stays.
            String workspaceName = activity.workspaceNameEdit.getText().toString().trim();
            // An unchanged name skips setName and the rename event. For example, "  Notes " trims
            // to "Notes", and nothing is saved if the header already shows "Notes".
            if(workspaceName.length() > 0 && !workspaceName.equals(activity.workspaceNameText.getText().toString())) {
                activity.workspaceNameText.setText(workspaceName);
                activity.currentSession.setName(workspaceName);
                activity.getAppInstance().trackEvent("Workspace", "rename", "Workspace Rename");
            }
            // The editor closes whether or not the name changed.
            activity.cancelWorkspaceNameEdit();
        } else
        if(activity.descriptionEdit.getVisibility() == 0)
            activity.commitDescriptionEdit();
        else
            switch(view.getId()) {

                // The gallery and camera imports both need add privilege. They pass different
                // request codes (100 and 0x65) to requestStoragePermission.
                case R.id.add_doc_gallery:
                    // The popup is dismissed before the privilege check, so it closes even when
                    // the import is refused.
                    activity.dismissPopup();
                    if(activity.currentSession.canAddAnnotation())
                        activity.requestStoragePermission(100);
                    else
                        IAnnotateUtils.showToast(activity.getString(R.string.toast_user_has_no_privilege_add_document), activity);
                    break;

                case R.id.add_doc_camera:
                    activity.dismissPopup();
                    if(activity.currentSession.canAddAnnotation())
                        activity.requestStoragePermission(0x65);
                    else
                        IAnnotateUtils.showToast(activity.getString(R.string.toast_user_has_no_privilege_add_document), activity);
                    break;

                // The settings image sources skip the add-privilege check and use their own
                // request codes, 203 and 202.
                case R.id.settings_gallery:
                    activity.dismissPopup();
                    IAnnotateUtils.pickImage(activity, 203);
                    break;

                case R.id.settings_camera:
                    activity.dismissPopup();
                    // startCameraCapture returns the capture path, which is kept on the activity
                    // for when the camera result comes back.
                    activity.cameraImagePath = IAnnotateUtils.startCameraCapture(activity, 202);
                    Logger.d(DocumentBrowserActivity.TAG, (new StringBuilder())
                            .append("@@@@@cameraImgPath: ")
                            .append(activity.cameraImagePath).toString());
                    break;
                // With add privilege, the photo button opens the image source popup anchored to
                // itself. Without it, a pro user gets the contact alert, a free or basic user gets
                // upgrade dialog 3, and anyone else gets a toast.
                case R.id.add_image_imageview:
                    User user_id = null;
                    activity.getAppInstance().trackEvent("Workspace", "click",
                            "Photo Button");
                    if (activity.currentSession.canAddAnnotation()) {
                        activity.showImageSourcePopup(
                                activity.findViewById(R.id.add_image_imageview));
                    } else {
                        user_id = IAnnotateUtils.getCurrentUser(activity);
                        if (user_id.isInProPlan()) {
                            AlertDialogFragment.showContactUsAlert(activity,
                                    activity.getSupportFragmentManager(), "dlg_pro_upgrade_doc_browser");
                        } else if (user_id.isInFreePlan() || user_id.isInBasicPlan()) {
                            IAnnotateUtils.showUpgradeDialog(activity, 3,
                                    activity.billingHelper);
                        } else {
                            IAnnotateUtils
                                    .showToast(
                                            activity.getString(R.string.toast_user_has_no_privilege_add_document),
                                            activity);
                        }
                    }
                    break;
                // With add privilege, import opens AddNewFileActivity for result code 4 and passes
                // the session localId as "SessionId". Without it, the fallback is the same
                // plan-based one as the photo button.
                case R.id.add_doc_imageview:
                    User user = null;
                    activity.getAppInstance().trackEvent("Workspace", "click",
                            "Document Import Button");
                    if (activity.currentSession.canAddAnnotation()) {
                        Intent intent = new Intent(activity, AddNewFileActivity.class);
                        intent.putExtra("SessionId", activity.currentSession.document.localId);
                        activity.startActivityForResult(intent, 4);
                    } else {
                        user = IAnnotateUtils.getCurrentUser(activity);
                        if (user.isInProPlan()) {
                            AlertDialogFragment.showContactUsAlert(activity,
                                    activity.getSupportFragmentManager(), "dlg_pro_upgrade_doc_browser");
                        } else if (user.isInFreePlan() || user.isInBasicPlan()) {
                            IAnnotateUtils.showUpgradeDialog(activity, 3,
                                    activity.billingHelper);
                        } else {
                            IAnnotateUtils
                                    .showToast(
                                            activity.getString(R.string.toast_user_has_no_privilege_add_document),
                                            activity);
                        }
                    }
                    break;
                // Tapping the bottom bar only closes an open popup.
                case R.id.bottom_layout:
                    activity.dismissPopup();
                    break;

                case R.id.header_settings_imageview:
                    activity.showWorkspaceSettingsPopup(activity.findViewById(R.id.header_settings_imageview));
                    break;

                case R.id.header_back_imageview:
                    activity.openSessionDrawer();
                    break;

                // setCurrentItem with false jumps straight to the page without a scroll animation;
                // the other two tab buttons do the same for pages 1 and 2.
                case R.id.header_documents_btn:
                    activity.getAppInstance().trackEvent("Workspace", "click", "Document Tab");
                    activity.selectTab(0);
                    activity.viewPager.setCurrentItem(0, false);
                    break;

                case R.id.header_activities_btn:
                    activity.getAppInstance().trackEvent("Workspace", "click", "Activity Tab");
                    activity.selectTab(1);
                    activity.viewPager.setCurrentItem(1, false);
                    break;

                case R.id.header_people_btn:
                    activity.getAppInstance().trackEvent("Workspace", "click", "People Tab");
                    activity.selectTab(2);
                    activity.viewPager.setCurrentItem(2, false);
                    break;

                // Only users who can edit the session open the description editor; for others the
                // tap does nothing.
                case R.id.header_desc_textview:
                    if(activity.currentSession.canEdit())
                        activity.startDescriptionEdit();
                    break;

                // The confirmation text depends on canEdit, with separate owner and sharee strings
                // that both include the session name. Only the dialog is shown here, tagged
                // "dlg_session_delete" with type 7.
                case R.id.popup_ws_delete_text:
                    activity.dismissPopup();
                    String name = activity.currentSession.getName();
                    String message = activity.currentSession.canEdit() ?
                            activity.getString(R.string.alert_session_delete_by_owner, new Object[]{
                                    name
                            }) : activity.getString(R.string.alert_session_delete_by_sharee, new Object[]{
                            name
                    });
                    AlertDialogFragment.showTypedAlert(activity.getSupportFragmentManager(), "dlg_session_delete", activity.getString(R.string.remove), message, 7);
                    break;

                case R.id.popup_ws_rename_text:
                    // The popup is dismissed only if it is showing, because rename can start when
                    // no popup is open.
                    if(activity.isPopupShowing())
                        activity.dismissPopup();
                    activity.startWorkspaceNameEdit();
                    break;

                // Changing the background reuses showImageSourcePopup anchored to the settings icon instead
                // of the photo button.
                case R.id.popup_ws_change_bg_text:
                    activity.dismissPopup();
                    activity.showImageSourcePopup(activity.findViewById(R.id.header_settings_imageview));
                    break;

                case R.id.cancel_text:
                    activity.dismissPopup();
                    break;
            }
    }
}
