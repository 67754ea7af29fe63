/*
 * Screen for sharing a document session: it lists collaborators, adds a collaborator by email,
 * copies the share link, and offers contact-email autocomplete once READ_CONTACTS is granted. Long
 * operations pair an asynchronous call on the entity or on sharingManager with a waiting runnable
 * started through getNavigationController().executeRunnable. The loading, sharing, removing and
 * pendingUpdate flags are the state shared between each call and its waiting runnable, and the
 * runnable keeps the progress dialog up while its flag is true. Task completions come back by id
 * in onTaskComplete. Dialog confirmations arrive in onPositiveClick, and purchase responses in
 * onResponse and onError. The session id survives restores through the saved instance state.
 */
package com.rendavan.iannotate.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.annotation.Entity;
import com.rendavan.annotation.SharePermissions;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.dto.SimpleRequest;
import com.rendavan.iannotate.inapp.InAppBillingHelper;
import com.rendavan.iannotate.inapp.Purchase;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.ColorWindow;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareCollaboratorFragment extends CallbackFragment implements
    android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener {

    /**
     * Request code for the READ_CONTACTS request; onRequestPermissionsResult recognises the answer
     * by this value.
     */
    private static final int PERMISSIONS_READ_CONTACTS = 201;

    /**
     * Read from the "SessionId" argument (-1 when missing) on first creation, or from saved state
     * after a restore.
     */
    private int sessionId;
    DocumentAnnotations entity;
    LinearLayout messageLayout;
    ImageView clearButton;
    AutoCompleteTextView collaboratorInput;
    ListView list;
    ImageView addButton;
    TextView copyLinkView;
    /**
     * Stays null until sharings are loaded; loadSharings shows a dialog only while it is null, and
     * addCollaborator does nothing while it is null.
     */
    SharePermissions sharingManager;
    InAppBillingHelper purchaseHelper;
    CollaboratorAdapter2 adapter;
    ColorWindow viewHelper;
    boolean inputTouched;
    /**
     * Set true before the load-wait task starts, together with fetchAccess.
     */
    Boolean loading = false;
    Boolean sharing = false;
    /**
     * Polled every 100 ms by WaitForBusyRunnable, which returns once this flag is false.
     */
    Boolean pendingUpdate = false;
    /**
     * Set by removeSharing and polled by WaitForRemovalRunnable until it turns false.
     */
    Boolean removing = false;
    int status;
    /**
     * removeOwnerEntries strips OWNER entries from this list in place.
     */
    List<Entity> sharingList = new ArrayList<Entity>();

    Handler handler;
    private Purchase purchase;

    TextView messageText;
    /**
     * Kept as a single instance so onDestroy() can remove a pending hide from the handler.
     */
    private Runnable hideMessageTask = new HideMessageRunnable2(this);
    ImageView addImage;
    /**
     * Tracks whether the clear and add buttons are shown. It starts true, so the first
     * setActionButtonsVisible(false) from onViewCreated does play the zoom-out.
     */
    private boolean messageVisible = true;
    static final String TAG = ShareCollaboratorFragment.class
        .getSimpleName();

    /**
     * Shows the banner with a fade-in and schedules HideMessageRunnable2 after 3000 ms.
     */
    private void showMessage(String message) {
        this.messageLayout.setVisibility(View.VISIBLE);
        this.messageText.setText(message);
        Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(),
            R.anim.fade_in);
        this.messageLayout.startAnimation(hideAnimation);
        // Removing the pending hide first restarts the 3-second timer, so a second message shown 2
        // seconds after the first stays up a full 3 seconds.
        this.handler.removeCallbacks(this.hideMessageTask);
        this.handler.postDelayed(this.hideMessageTask, 3000L);
    }

    public static ShareCollaboratorFragment newInstance(Bundle args) {
        ShareCollaboratorFragment fragment = new ShareCollaboratorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the collaborator list. The load wait task and entity.fetchAccess start together, and
     * load_sharing_task completion reaches onTaskComplete, which builds a new adapter.
     */
    public final void loadSharings() {
        // Reattaches an existing adapter if the list has none, for example after its view was
        // recreated.
        if (this.list.getAdapter() == null) {
            if (this.adapter != null) {
                this.list.setAdapter(this.adapter);
            }
        }

        // Only the first load, before sharingManager exists, shows a progress dialog; later
        // reloads run quietly.
        final boolean showDialog = this.sharingManager == null;
        // Skipped when detached or while the navigation controller reports a task running, so
        // loads never overlap another dialog task.
        if (getActivity() != null && isAdded() && !getNavigationController().isTaskRunning()) {
            this.loading = true;
            WaitWhileLoadingRunnable2 task = new WaitWhileLoadingRunnable2(this);
            getNavigationController().executeRunnable(task, "load_sharing_task", null, showDialog,
                    this.getString(R.string.progress_wait));
            this.entity.fetchAccess(new ShareLoadCallback3(this));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workspace_share, container,
            false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the value passed to openMyPlanActivity in onPositiveClick; its
            // result is ignored here.
            case 1:
                break;
            case 100:
                // -1 is Activity.RESULT_OK. The purchase kept here is used later by onError to
                // store and verify the purchase.
                if (resultCode == -1) {
                    this.purchase = this.purchaseHelper.handleActivityResult(resultCode, data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
        String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_READ_CONTACTS) {
            // A granted single result opens the contact loader; a denial or an empty result, such
            // as an interrupted request, shows a toast.
            if (grantResults.length == 1 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startContactPicker();
            } else {
                Toast.makeText(getActivity(),
                    getString(R.string.read_contacts_permission_denied),
                    Toast.LENGTH_LONG).
                    show();
            }
            // In both outcomes focus returns to the input, and HideKeyboardRunnable4 is posted
            // after 200 ms.
            collaboratorInput.requestFocus();
            collaboratorInput.postDelayed(new HideKeyboardRunnable4(this), 200L);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is finishing, no handler, entity or billing helper is created;
        // onDestroy allows for the null handler.
        if (getActivity().isFinishing()) {
            return;
        }
        handler = new Handler();

        // On first creation the id comes from the arguments. After a restore it comes from the
        // state written by onSaveInstanceState(Bundle).
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                this.sessionId = args.getInt("SessionId", -1);
            }
        } else {
            sessionId = savedInstanceState.getInt("SessionId");
        }

        // An id of -1 is passed through unchanged when the arguments lacked it.
        this.entity = this.getApp().getSession(this.sessionId);

        this.purchaseHelper = new InAppBillingHelper((BaseActivity) this.getActivity());
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped when finishing, matching onCreate(Bundle), so the views stay null.
        if (getActivity().isFinishing()) {
            return;
        }

        collaboratorInput = (AutoCompleteTextView) view
                .findViewById(R.id.collaborator_text);
        // Threshold 1 makes the contact suggestions appear after the first typed character.
        collaboratorInput.setThreshold(1);
        collaboratorInput.setOnEditorActionListener(new ShareEditorActionListener(this));
        collaboratorInput.addTextChangedListener(new ShareTextWatcher(this));
        collaboratorInput.setOnFocusChangeListener(new ShareFocusListener(this));
        collaboratorInput.setOnTouchListener(new ShareTouchListener(this));
        addButton = (ImageView) view.findViewById(R.id.add_collaborator_btn);
        addButton.setOnClickListener(this);
        addImage = (ImageView) view.findViewById(R.id.add_collaborator_img);
        messageLayout = (LinearLayout) view.findViewById(R.id.message_layout);
        messageText = (TextView) view.findViewById(R.id.message_textview);
        clearButton = (ImageView) view
                .findViewById(R.id.clear_edit_text_imageView);
        clearButton.setOnClickListener(this);
        list = (ListView) view.findViewById(R.id.collaborator_list);
        copyLinkView = (TextView) view.findViewById(R.id.copy_link);
        copyLinkView.setOnClickListener(this);

        setActionButtonsVisible(false);
        // A session that the user cannot edit gets its input disabled, and the input and add image
        // are dimmed to 30% alpha.
        if ((this.entity != null) && (!this.entity.canEdit())) {
            collaboratorInput.setEnabled(false);
            collaboratorInput.setAlpha(0.3F);
            addImage.setEnabled(false);
            addImage.setAlpha(0.3F);
        }
    }

    @Override
    public final void onResponse(Response response) {

        // Responses tagged SimpleRequest.TAG are purchase traffic; getCallbackKeys adds this tag
        // so they reach the fragment.
        if (response.getName().equals(SimpleRequest.TAG)) {
            this.purchaseHelper.handleResponse(response);
        } else {
            super.onResponse(response);
        }
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // Queries every contact data row whose mimetype is email_v2, ordered by data1 descending;
        // onLoadFinished reads only the first projected column.
        return new android.support.v4.content.CursorLoader(getActivity(),
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            DataProjectionColumns.PROJECTION,
            "mimetype = ?",
            new String[]{"vnd.android.cursor.item/email_v2"},
            "data1 DESC");
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        List list = new ArrayList();

        // With an empty cursor, moveToFirst fails and isAfterLast is already true, so the adapter
        // gets an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0));
            cursor.moveToNext();
        }
        // Replaces the input's suggestion adapter each time the loader delivers new data.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(),
            android.R.layout.simple_dropdown_item_1line, list);
        collaboratorInput.setAdapter(adapter);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
    }

    @Override
    public final void onPositiveClick(String key, DialogInterface dialog) {
        if ("dialog_add_user_upgrade".equals(key)) {
        } else if ("dialog_pro_upgrade_worspace_share".equals(key)) {
        }
        // Confirming dialog_copy_link copies the private link. Unknown keys go to the superclass.
        if ("dialog_copy_link".equals(key)) {
            copyPublishLink();
            showMessage(getString(R.string.message_copy_private_link));
        } else if ("dialog_add_user_upgrade".equals(key)) {

            IAnnotateUtils.openMyPlanActivity(this, 1);
        } else if ("dialog_pro_upgrade_worspace_share".equals(key)) {

            IAnnotateUtils.sendSupportEmail(getActivity());
        } else {
            super.onPositiveClick(key, dialog);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate(Bundle) restores the same session.
        outState.putInt("SessionId", this.sessionId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onTaskComplete(String taskId, Object taskCompletionData) {
        if ("load_sharing_task".equals(taskId)) {
            // A fresh adapter is built after every load so the list reflects the newly fetched
            // sharings; all other task ids, including sharing_task and task_remove_sharing, go to
            // the superclass.
            this.adapter = new CollaboratorAdapter2(this);
            this.list.setAdapter(this.adapter);
        } else {
            super.onTaskComplete(taskId, taskCompletionData);
        }
    }

    final void startContactPicker() {
        // Loader id 0 with this fragment as callbacks; initLoader reuses an existing loader with
        // that id instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    // Zooms the clear and add buttons in or out when their visibility changes.
    void setActionButtonsVisible(boolean visible) {
        // Repeating the current state does nothing, so animations are not restarted.
        if (visible != this.messageVisible) {
            this.messageVisible = visible;
            if (visible) {
                // One Animation instance is started on both buttons so they zoom together; the
                // listener classes apply the final state.
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
                animation.setDuration(150L);
                animation.setAnimationListener(new ShowViewsAnimationListener(this));
                clearButton.startAnimation(animation);
                addButton.startAnimation(animation);
            } else {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
                animation.setDuration(150L);
                animation.setAnimationListener(new HideViewsAnimationListener(this));
                clearButton.startAnimation(animation);
                addButton.startAnimation(animation);
            }
        }
    }

    /**
     * Maps a position to a link role: 0 gives VIEWONLY, 1 gives NONE, and any other position gives
     * null, which callers must handle.
     */
    static Entity.Role linkRoleAt(int position) {
        Entity.Role role;
        switch (position) {
            case 0:
                role = Entity.Role.VIEWONLY;
                break;
            case 1:
                role = Entity.Role.NONE;
                break;
            default:
                role = null;
                break;
        }
        return role;
    }

    /**
     * Maps positions 0 to 3 onto COLLABORATE, COMMENT, VIEWONLY and NONE in that order; any other
     * position gives null.
     */
    static Entity.Role roleAt(int position) {
        Entity.Role role;
        switch (position) {
            case 0:
                role = Entity.Role.COLLABORATE;
                break;
            case 1:
                role = Entity.Role.COMMENT;
                break;
            case 2:
                role = Entity.Role.VIEWONLY;
                break;
            case 3:
                role = Entity.Role.NONE;
                break;
            default:
                role = null;
                break;
        }
        return role;
    }

    /**
     * If the permission is already granted, the picker starts at once. Otherwise an explanatory
     * toast may be shown first, and the answer returns to onRequestPermissionsResult with code
     * 201.
     */
    void requestContactsPermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale("android.permission.READ_CONTACTS")) {
                Toast.makeText(getActivity(),
                    getString(R.string.read_contatcs_permission_request_msg),
                    Toast.LENGTH_LONG).show();
            }
            requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, PERMISSIONS_READ_CONTACTS);
        } else {
            startContactPicker();
        }
    }

    void removeOwnerEntries() {
        if (this.sharingList != null && !this.sharingList.isEmpty()) {
            // Removing through the iterator avoids a ConcurrentModificationException; a null or
            // empty list is left as is.
            Iterator iterator = this.sharingList.iterator();
            while (iterator.hasNext()) {
                if (((Entity) iterator.next()).role == Entity.Role.OWNER) {
                    iterator.remove();
                }
            }
        }
    }

    void removeSharing() {
        // The flag must be true before the wait task starts, or WaitForRemovalRunnable would
        // return immediately and close the dialog before unshareAll finishes.
        this.removing = true;
        getNavigationController().executeRunnable(new WaitForRemovalRunnable(this),
            "task_remove_sharing", null, true, getString(R.string.progress_wait));
        this.sharingManager.unshareAll(new UnshareCallback(this));
    }

    final void addCollaborator() {
        // Does nothing until sharings have loaded and sharingManager exists.
        if (this.sharingManager != null) {
            boolean validCollaborator = false;
            IAnnotateUtils.hideKeyboard(getActivity(), collaboratorInput.getWindowToken());
            String collabName = collaboratorInput.getText().toString().trim();

            // Exactly one toast is shown for empty or malformed input, and validCollaborator stays
            // false, so nothing is shared.
            if (TextUtils.isEmpty(collabName)) {
                IAnnotateUtils.showToastResource(
                    R.string.toast_collaborator_empty, getActivity());
            } else if (Patterns.EMAIL_ADDRESS.matcher(collabName).matches()) {
                validCollaborator = true;
            } else {
                IAnnotateUtils
                    .showToastResource(R.string.invalid_email, getActivity());
            }
            if (validCollaborator) {
                // Sharing with the document owner, or with a user who already has an entry, is
                // refused with a toast.
                if (this.entity.getOwner().equals(
                    collaboratorInput.getText().toString().trim())) {
                    IAnnotateUtils.showToastResource(
                        R.string.toast_same_user_sharing, getActivity());
                } else if (sharingManager
                    .findUserEntity(collabName) != null) {
                    IAnnotateUtils.showToastResource(
                        R.string.toast_duplicate_sharing, getActivity());
                } else {
                    // The sharing flag is set before the wait task starts and is expected to drop
                    // once ShareCallback runs; the task completes under the id sharing_task.
                    this.sharing = true;
                    getNavigationController().executeRunnable(new WaitWhileSharingRunnable(this), "sharing_task", null, true, getString(R.string.progress_wait));

                    this.sharingManager.shareWith(
                        collabName,
                        Entity.Role.COMMENT,
                        new ShareCallback(this));
                }
            }
        }
    }

    private void copyPublishLink() {
        String publishLink = this.entity.getShareUrl();
        DebugLog.debug();
        // "PublishURL" is only the clip's label; the clipboard receives the entity's share URL as
        // plain text.
        ClipData clip = ClipData.newPlainText("PublishURL", publishLink);

        ClipboardManager clipboard = (ClipboardManager) getActivity()
            .getSystemService("clipboard");
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.copy_link:
                getApp().trackEvent("Share", "click", IAnnotateUtils.getLocalizedString(getActivity(), R.string.copy_link));
                // Editors of a publicly accessible document copy at once. Editors of a private
                // document first confirm the dialog_copy_link alert, whose confirmation copies the
                // link in onPositiveClick. Other users always copy, with a message that matches
                // the access.
                if (this.entity.canEdit()) {
                    if (this.sharingManager.publicAccess) {
                        copyPublishLink();
                        showMessage(this
                            .getString(R.string.message_copy_link));
                    } else {
                        AlertDialogFragment.showDeleteAlert(getFragmentManager(),
                            "dialog_copy_link",
                            this.getString(R.string.title_copy_link),
                            this.getString(R.string.alert_copy_link));
                    }

                } else {
                    copyPublishLink();
                    int msgId = this.sharingManager.publicAccess ? R.string.message_copy_public_link
                        : R.string.message_copy_private_link;
                    showMessage(this.getString(msgId));
                }

                break;
            case R.id.clear_edit_text_imageView:
                collaboratorInput.getText().clear();
                break;
            case R.id.add_collaborator_btn:
                // A null sharingManager lets the click through, and addCollaborator then does
                // nothing. When no more shares are allowed, Pro users get a contact-us dialog, and
                // other users get an upgrade alert worded for the free or basic plan.
                if ((this.sharingManager == null)
                    || (this.sharingManager.canShareMore())) {
                    this.getApp().trackEvent("Workspace", "add", "Add Collaborator");
                    addCollaborator();
                } else {
                    if (IAnnotateUtils.getCurrentUser(
                        getContext()).isInProPlan()) {
                        AlertDialogFragment.showContactUsAlert(getContext(),
                            getFragmentManager(),
                            "dialog_pro_upgrade_worspace_share");
                    } else {
                        int msgId = IAnnotateUtils.getCurrentUser(
                            getActivity()).isInFreePlan() ? R.string.alert_share_upgrade_free_user
                            : R.string.alert_share_upgrade_basic_user;

                        AlertDialogFragment.showUpgradeAlert(getActivity(), getFragmentManager(), "dialog_add_user_upgrade",
                            this.getString(msgId));
                    }

                }
                break;
            case R.id.cancel:
                // viewHelper may be null when no popup window was opened.
                if (this.viewHelper != null) {
                    this.viewHelper.dismiss();
                }
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open popup window is dismissed on configuration changes.
        if (this.viewHelper != null) {
            this.viewHelper.dismiss();
        }
    }

    @Override
    public final void onError(FailureResponse error) {
        if (error.getName().equals(SimpleRequest.TAG)) {
            new StringBuilder("purchase: ").append(this.purchase);
            DebugLog.debug();

            // On a purchase-tagged error, a purchase that has a token is stored under "purchase"
            // and passed to verifyPurchase; without a token nothing happens.
            if ((this.purchase != null) &&
                (!TextUtils.isEmpty(this.purchase.getToken()))) {
                DebugLog.debug();

                IAnnotateUtils.storeObject(getContext(), "purchase",
                    this.purchase);

                this.purchaseHelper.verifyPurchase(this.purchase);
            }
        } else {
            super.onError(error);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        // handler is null when onCreate returned early for a finishing activity. The pending hide
        // is removed unless the activity is a BaseActivity whose session is invalid.
        if ((this.handler != null) && ((!(getActivity() instanceof BaseActivity)) || (((BaseActivity) getActivity()).isSessionValid()))) {
            this.handler.removeCallbacks(this.hideMessageTask);
        }
        if (this.purchaseHelper != null) {
            this.purchaseHelper.dispose();
        }
        super.onDestroy();
    }

    @Override
    public final String[] getCallbackKeys() {
        // Registers SimpleRequest.TAG on top of the superclass keys so purchase responses and
        // errors reach onResponse and onError.
        return IAnnotateUtils.concatArrays(super.getCallbackKeys(),
            new String[]{SimpleRequest.TAG});
    }

    @Override
    public final String[] getTaskCompletionKeys() {
        // Task ids added to the superclass list; only load_sharing_task is handled here, and the
        // others go to the superclass in onTaskComplete.
        return IAnnotateUtils
            .concatArrays(super.getTaskCompletionKeys(),
                new String[]{"load_sharing_task", "sharing_task", "task_remove_sharing", "task_make_public"});
    }

    @Override
    public final String[] getDialogActionKeys() {
        // Dialog keys confirmed through onPositiveClick; each one added here is matched there.
        return IAnnotateUtils.concatArrays(super.getDialogActionKeys(),
            new String[]{"dialog_copy_link", "dialog_add_user_upgrade", "dialog_pro_upgrade_worspace_share"});
    }
}
