/*
 * Presents a modal that lists the actions available for one document, along with its name, owner,
 * last-modified label and file type. onCreate loads the document by session and document id and
 * collects the allowed actions into actionIds. It then removes every other button from the grid
 * and wires the rest to onClick. Choosing an allowed action returns its view id as ActionId and
 * closes the modal, leaving the action to the caller. The rename button instead opens an inline
 * rename box, driven by RenameListener and committed by renameDocument, and the ids saved in
 * onSaveInstanceState reload the same document after recreation.
 */
package com.rendavan.iannotate;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.GridLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.cloud.FileTypes;
import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.ThumbnailLoader;

import java.util.ArrayList;

public class DocumentActionModalActivity extends PopupActivity implements View.OnClickListener {

    private static final String                  logTag      = DocumentActionModalActivity.class.getSimpleName();

    /**
     * Whether the modal was opened from a document; read from the intent or saved state and saved
     * again in onSaveInstanceState.
     */
    boolean                                      fromDocument;

    private boolean                              isTablet;
    TextView                                     shareTextView;
    TextView                                     ownerTextView;

    Document                                     documentEntry;
    /**
     * View ids of the buttons this document allows; onCreate's button filtering and onClick's
     * dispatch both check membership here.
     */
    private ArrayList<Integer>                   actionIds   = new ArrayList<Integer>();
    /**
     * Thumbnail thread, interrupted in onDestroy when set.
     */
    ThumbnailLoader                              worker;
    RenameListener                               renameController;
    TextView                                     shareStatusText;

    static boolean applyRename(final DocumentActionModalActivity activity, final boolean clearRename) {
        // Gives helper classes in this package access to the private renameDocument.
        return activity.renameDocument(clearRename);
    }

    // Shows how many people the document is shared with, or that it is shared by link
    static void updateShareStatus(final DocumentActionModalActivity activity) {
        // shared_entities is a comma-separated list of names; the Link Access token and the owner
        // are left out of the count.
        final String sharedEntities =
                (String) activity.documentEntry.container.document.getProperty("shared_entities");
        String shareStatus;
        if (!TextUtils.isEmpty(sharedEntities)) {
            final String[] entities = sharedEntities.trim().split(",");
            final ArrayList<String> sharedWith = new ArrayList<String>();
            boolean linkAccess = false;
            for (final String entity : entities) {
                final String entityName = entity.trim();
                if (entityName.equals("Link Access")) {
                    linkAccess = true;
                }
                if (!entityName.equals("Link Access")
                        && !entityName.equals(activity.documentEntry.container.getOwner())) {
                    sharedWith.add(entityName);
                }
            }
            // Example: entities a, Link Access, o with owner o give sharedWith [a], so the
            // shared_with string is filled with 1. Only Link Access gives the plain shared string,
            // and only the owner gives an empty status.
            shareStatus = !sharedWith.isEmpty()
                    ? String.format(activity.getString(R.string.shared_with), "" + sharedWith.size())
                    : linkAccess ? activity.getString(R.string.shared) : "";
            // The separate status text is shown whenever link access is present, regardless of the
            // count.
            if (linkAccess) {
                activity.shareStatusText.setVisibility(View.VISIBLE);
            }
        }
        else {
            shareStatus = "";
        }
        // The share label and its icon change only when there is a status and the share button
        // view exists.
        if (!shareStatus.isEmpty() && (activity.shareTextView != null)) {
            activity.shareTextView.setText(shareStatus);
            // The getDrawable overload taking a theme exists from API 21; older versions use the
            // one-argument form.
            final Drawable sharedIcon = Build.VERSION.SDK_INT >= 21
                    ? activity.getResources().getDrawable(R.drawable.ic_shared, null)
                    : activity.getResources().getDrawable(R.drawable.ic_shared);
            activity.shareTextView.setCompoundDrawablesWithIntrinsicBounds(sharedIcon, null, null, null);
        }
    }

    private boolean renameDocument(final boolean clearRename) {
        renameController.hideRenameView();
        boolean result = true;
        final String docName = renameController.renameText.getText().toString();
        // An empty name is rejected with a toast and false; otherwise each of the nine characters
        // in the forbidden set is tested.
        if (!docName.isEmpty()) {

            for (int i = 0; i < 9; i++) {
                // charAt(i) + "" turns the char into a String for contains. For example, Report:2
                // fails on the colon, index 2 of the set, before anything is changed.
                if (docName.contains("\\/:*?\"<>|".charAt(i) + "")) {
                    IAnnotateUtils.showCenteredLongToast(String.format(getString(R.string.toast_invalid_document_name),
                            "\\/:*?\"<>|"), DocumentActionModalActivity.this);

                    if (clearRename) {
                        renameController.hideRenameView();
                    }

                    // Returns false at the first forbidden character, so nothing is saved or
                    // broadcast.
                    return result = false;
                }
            }
            renameController.hideRenameView();

            final Document doc = documentEntry;
            // The name is written only when the document has info and its container allows
            // editing; the broadcast and title refresh below run either way.
            if ((docName != null) && (docName.length() != 0) && (doc.info != null) && doc.container.canEdit()) {
                doc.info.set((docName != null) ? docName : "", "name");
            }

            // render rename to others
            getAppInstance().logEvent("Document Action Modal", "rename", "Document Rename");

            // The broadcast identifies the document through a DocumentMeta built from the
            // session's local id and the document's record id.
            final Intent renameDocument = new Intent("com.rendavan.android.iannotate.action.RENAME_DOCUMENT");
            final Bundle renameBundle = new Bundle();
            final DocumentMeta renamedDocumentMeta =
                    new DocumentMeta(doc.container.document.localId, doc.info.record.recordId);
            renameBundle.putSerializable("extra_document_meta", renamedDocumentMeta);
            renameDocument.putExtras(renameBundle);
            sendBroadcast(renameDocument);

            // update from document actionbar
            final TextView documentTitle = (TextView) renameController.mainView.findViewById(R.id.document_name_text);
            // The title is reread from documentEntry, so it shows the new name only if the set
            // above took place.
            documentTitle.setText(documentEntry.getName());
        }
        else {
            IAnnotateUtils.showCenteredLongToast(getString(R.string.toast_document_name_empty_message),
                    DocumentActionModalActivity.this);

            if (clearRename) {
                renameController.hideRenameView();
            }
            result = false;
        }
        return result;
    }

    @Override
    protected final String getPopupTitle() {
        return getString(R.string.document_action_modal_title);
    }

    @Override
    protected final int getPopupColor() {
        return getResources().getColor(R.color.document_action_modal_title);
    }

    @Override
    public void finish() {

        super.finish();
        // Called after super.finish so the stay and slide_bottom_up animations replace the default
        // exit transition.
        overridePendingTransition(R.anim.stay, R.anim.slide_bottom_up);

    }

    @Override
    public void onBackPressed() {

        // Back first closes an open rename box; only a second press leaves the modal.
        if ((renameController != null) && renameController.isEditVisible()) {
            renameController.hideRenameView();
        }
        else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {

        // send analytics event if user tap any feature except close button
        // which doesn't target as feature
        final int id = v.getId();
        String featureName = null;

        // Maps the tapped button to a localized feature name for analytics; any id not listed
        // leaves it null, and nothing is logged.
        switch (id) {
            case R.id.open_btn: {
                featureName =
                        IAnnotateUtils.getLocalizedString(DocumentActionModalActivity.this, R.string.open);
            }
                break;
            case R.id.share_btn: {
                featureName =
                        IAnnotateUtils.getLocalizedString(DocumentActionModalActivity.this, R.string.share);
            }
                break;
            case R.id.duplicate_btn: {
                featureName =
                        IAnnotateUtils.getLocalizedString(DocumentActionModalActivity.this, R.string.copy);
            }
                break;
            case R.id.download_btn: {
                featureName =
                        IAnnotateUtils.getLocalizedString(DocumentActionModalActivity.this, R.string.download);
            }
                break;
            case R.id.export_btn: {
                featureName =
                        IAnnotateUtils.getLocalizedString(DocumentActionModalActivity.this,
                                R.string.export_to_cloud);
            }
                break;
            case R.id.openin_btn: {
                featureName =
                        IAnnotateUtils.getLocalizedString(DocumentActionModalActivity.this,
                                R.string.open_in);
            }
                break;
            case R.id.rename_btn: {
                featureName =
                        IAnnotateUtils.getLocalizedString(DocumentActionModalActivity.this, R.string.rename);
            }
                break;
            case R.id.delete_btn: {
                featureName =
                        IAnnotateUtils.getLocalizedString(DocumentActionModalActivity.this, R.string.delete);
            }
                break;
            default:
                break;
        }

        if (featureName != null) {
            getAppInstance().logEvent("Document Action Modal", "click", featureName);

        }

        // Rename is handled in place: the title is hidden, the rename views are shown, the box is
        // filled with the current name with the caret at its end, and focus and keyboard are
        // raised.
        if (v.getId() == R.id.rename_btn) {
            // swap the document title for the rename box and bring up the keyboard
            final RenameListener controller = this.renameController;
            controller.mainView.setVisibility(View.GONE);
            controller.views.setViewsVisibility(View.VISIBLE);
            controller.renameText.setText(controller.activity.documentEntry.getName());
            controller.renameText.setSelectAllOnFocus(true);
            controller.renameText.setSelection(controller.renameText.getText().length());
            controller.renameText.requestFocus();
            final DocumentActionModalActivity activity = controller.activity;
            controller.renameText.getWindowToken();
            IAnnotateUtils.showKeyboard(activity);
        }
        else {

            // Buttons outside actionIds are ignored. The others commit any open rename first, then
            // return their id as ActionId with RESULT_OK.
            if (actionIds.contains(v.getId())) {
                final int actionId = v.getId();

                if (renameController.isEditVisible()) {
                    renameDocument(true);
                }

                final Intent intent = new Intent();
                intent.putExtra("ActionId", actionId);
                setResult(RESULT_OK, intent);
                finish();
            }

        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.act_document_action_modal);
        isTablet = getResources().getBoolean(R.bool.isTab);

        int sessionId = -1;
        int documentId = -1;

        // A first launch reads ids from the intent; a recreated activity reads the ids saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();

            sessionId = intent.getIntExtra("SessionId", -1);

            documentId = intent.getIntExtra("extra_document_id", -1);
            fromDocument = intent.getBooleanExtra("FromDocument", false);

        }
        else {
            sessionId = savedInstanceState.getInt("SessionId", -1);
            documentId = savedInstanceState.getInt("extra_document_id", -1);
            fromDocument =
                    savedInstanceState.getBoolean("FromDocument", false);


        }

        documentEntry = getAppInstance().getDocument(sessionId, documentId);

        // An unknown id pair stops setup here, leaving the inflated layout without listeners or
        // document data.
        if (documentEntry == null) {
            return;
        }
        
        // A document locked by the plan limit (needsUpgrade) offers only delete. Others get export,
        // download and open-in, plus rename and delete when editable.
        if (documentEntry.container.needsUpgrade()) {
            actionIds.add(R.id.delete_btn);
        }
        else {

            actionIds.add(R.id.export_btn);
            actionIds.add(R.id.download_btn);
            actionIds.add(R.id.openin_btn);

            if (documentEntry.canEdit()) {
                actionIds.add(R.id.rename_btn);
                actionIds.add(R.id.delete_btn);
            }
        }

        // Iterate through each button (child) and set onClick listener
        final int childIds[] =
                {R.id.open_btn, R.id.share_btn,
                        R.id.download_btn, R.id.export_btn, R.id.openin_btn, R.id.rename_btn, R.id.delete_btn,
                        R.id.duplicate_btn};
        final ViewGroup actionHolderLayout = (ViewGroup) findViewById(R.id.action_holder_layout); // GridLayout


        // Each button not in actionIds is removed from the grid rather than hidden, so the
        // remaining buttons close the gap.
        for (int i = 0; i < childIds.length; i++) {
            final int childId = childIds[i];
            final View child = findViewById(childId);
            if (actionIds.contains(childId)) {
                child.setOnClickListener(this);
            }
            else {
                actionHolderLayout.removeView(child);
            }
        }
        if (actionIds.contains(R.id.share_btn)) {
            shareTextView = (TextView) findViewById(R.id.share_btn);
            }

        // if only single row exists now, remove column span
        if ((actionHolderLayout.getChildCount() == 1) && (actionHolderLayout instanceof GridLayout)) {
        	((GridLayout)actionHolderLayout).setColumnCount(1);
        }
        
    

        final TextView documentTitle = (TextView) findViewById(R.id.document_name_text);
        ownerTextView = (TextView) findViewById(R.id.owner_text);
        final TextView timestampText = (TextView) findViewById(R.id.last_modified_text);
        final TextView fileFormat = (TextView) findViewById(R.id.file_format_text);

        // Color and label both come from the file type derived from the document's MIME type.
        fileFormat.setTextColor(FileTypes.getColorForType(DocumentActionModalActivity.this,
                FileTypes.getTypeForMimeType(documentEntry.getMimeType())));

        shareStatusText = (TextView) findViewById(R.id.share_status_text);

        documentTitle.setText(documentEntry.getName());

        final String loggedInUser = IAnnotateUtils.getCurrentUser(this).getEmail();
        final String owner = documentEntry.container.getOwner();

        // The owner is shown as the localized me string when it matches the logged-in user's
        // email.
        ownerTextView.setText((loggedInUser.equals(owner)) ? getString(R.string.me) : owner);

        // relativeDateLabel turns the container's modified time into a relative label.
        timestampText.setText(IAnnotateUtils.relativeDateLabel(documentEntry.container.getModified(),
                DocumentActionModalActivity.this));
        fileFormat.setText(FileTypes.getTypeForMimeType(documentEntry.getMimeType()));

        // rename view initialization
        final ActionModalViews actionModalView =
                new ActionModalViews(this, findViewById(R.id.rename_view), findViewById(R.id.rename_view));
        // RenameListener holds the title view as mainView, which the rename button hides while the
        // rename box is shown.
        renameController =
                new RenameListener(this, actionModalView, findViewById(R.id.document_name_text));

        // fetchAccess reports back to a DocumentActionListener bound to this activity.
        documentEntry.container.fetchAccess(new DocumentActionListener(this));

        // ThumbnailLayoutRunnable is posted on the inherited handler 100 ms later, after
        // setContentView and the view lookups above.
        handler.postDelayed(new ThumbnailLayoutRunnable(this), 100L);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates the done menu and restyles its action view label as a black Close button in
        // Montserrat Regular, loaded from assets each time the menu is created.
        getMenuInflater().inflate(R.menu.menu_done, menu);

        final MenuItem item = menu.findItem(R.id.action_done);

        final Typeface type =
                Typeface.createFromAsset(getAssets(), "font/Montserrat-Regular.ttf");
        final TextView menuTitle =
                (TextView) ((LinearLayout) item.getActionView()).findViewById(R.id.menu_done_text);

        if (menuTitle != null) {
            menuTitle.setText(getString(R.string.modal_actionbar_close));
            menuTitle.setTextColor(getResources().getColor(R.color.black));
            menuTitle.setTypeface(type);

            // The close tap goes to DoneButtonClickListener rather than onClick, so it logs no
            // feature event.
            menuTitle.setOnClickListener(new DoneButtonClickListener(this));
        }
        return true;
    }

    @Override
    protected void onDestroy() {

        if (worker != null) {
            // Signals the thumbnail thread through interrupt when one was started.
            worker.interrupt();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // hide keyboard if it appeared
        if (renameController != null) {
            // The keyboard is hidden only while the rename box is open, since rename is where this
            // modal raises it.
            if (renameController.isEditVisible()) {
                IAnnotateUtils.hideKeyboard(renameController.activity, renameController.renameText.getWindowToken());
            }
        }

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // When documentEntry was found, these ids let onCreate reload the same document after
        // recreation.
        if (documentEntry != null) {
            outState.putInt("SessionId", documentEntry.container.document.localId);
            outState.putInt("extra_document_id", documentEntry.info.record.recordId);
        }
        // fromDocument is saved even when no document was found.
        outState.putBoolean("FromDocument", fromDocument);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // ACTION_OUTSIDE arrives for touches outside the window when the window watches for them;
        // it is logged as a dismissal, and the default handling still runs.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            getAppInstance().logEvent("Document Action Modal", "tap outside", "Document Action Modal Dismiss");

        }
        return super.onTouchEvent(event);
    }

}
