/*
 * Receives a file shared from another app and imports it into a workspace session. onCreate, and
 * onNewIntent for later shares, build an IADoc from the intent's data URI. bindViews then shows
 * the document, starts a thumbnail load and lists the active sessions. importIntoSession and the
 * add button both show a wait dialog and import the document into a session. openImportedDocument
 * takes the resulting NoteChangeEvent and opens it in PdfActivityV2. The upgrade dialog can open
 * the plan screen with request 200, and its return reloads the session list.
 */
package com.rendavan.iannotate;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.annotation.SessionManager;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.cloud.FileTypes;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.model.IADoc;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.ThumbnailLoader;

import java.io.File;
import java.util.List;

public class OpenInActivity extends PopupActivity implements View.OnClickListener {

	TextView documentNameText;
	TextView documentTypeText;
	ImageView thumbnailImage;
	ProgressBar downloadProgressBar;
	ProgressBar sessionProgressBar;
	LinearLayout addNewFolia;
	ListView workspaceList;
	WorkspaceAdapter adapter;
	List workspaces;

	final OpenInSessionListener busListener = new OpenInSessionListener(this);
	
	final Object lock = new Object();

	private IADoc document;
	ProgressDialog progressDialog;

	/**
	 * Requires the URI to have a path. The file name becomes the identifier and, without its
	 * extension, the display name.
	 */
	private void loadDocument(Uri uri) {
		document = new IADoc();
		document.setPath(uri.getPath());
		File file = new File(uri.getPath());
		final String name = file.getName();		
		document.setIdentifier(name);
		
		// Everything after the last dot is the extension, so "report.pdf" gives "pdf", which is
		// checked as "PDF". A name with no dot gives lastIndexOf -1, so the whole name is taken as
		// the extension.
		final String ext = name.substring(name.lastIndexOf(".")+1, name.length());
		// Unsupported extensions leave the mime type unset.
		if (CloudManager.SUPPORTED_EXTENSIONS.contains(ext.toUpperCase())) {
			document.setMimeType(FileTypes.getMimeType(ext.toUpperCase()));
		}
		int dot = name.lastIndexOf('.');
		// For example, "report.pdf" becomes "report", while "README" keeps its full name.
		document.setName(dot >= 0 ? name.substring(0, dot) : name);
		document.setSourceType("openIn");
	}

	private void sendDocument(DocumentAnnotations annotation) {
		// When the session cannot take new annotations, the wait dialog is closed here because no
		// import was started.
		if (annotation.canAddAnnotation()) {
			annotation.importDocument(document, 1000);
			
		} else if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	static void openImportedDocument(OpenInActivity activity, NoteChangeEvent result) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		// A null result only dismisses the dialog and leaves the activity open.
		if (result != null) {
			Intent intent = new Intent(activity, PdfActivityV2.class);
			intent.putExtra("extra_document_meta",
					new DocumentMeta(result.owner.document.localId, result.note.info.record.recordId));
			intent.putExtra("OpenIn", true);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	static void importIntoSession(OpenInActivity activity, DocumentAnnotations session) {
		activity.showProgress();
		activity.sendDocument(session);
	}

	private void bindViews() {
        
        documentNameText = (TextView) findViewById(R.id.document_name_text);
        documentTypeText = (TextView) findViewById(R.id.document_type_text);
        thumbnailImage = (ImageView) findViewById(R.id.thumbnail_image);
        downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
        addNewFolia = (LinearLayout) findViewById(R.id.add_new_folia);
        workspaceList = (ListView) findViewById(R.id.workspace_list);
        sessionProgressBar = (ProgressBar) findViewById(R.id.session_loading_progress);
        addNewFolia.setOnClickListener(this);
        // update users session list
        getAppInstance().getAppData().containers.listSessions(false);
        SessionManager sm = getAppInstance().getAppData().containers;
        workspaces = sm.getActiveSessions();
        final boolean always = sm.sessions != null 
        		&& !sm.sessions.isEmpty();
        // The session spinner is shown only while the manager holds no sessions yet.
        if (!always) {
        	sessionProgressBar.setVisibility(View.VISIBLE);
        }
        adapter = new WorkspaceAdapter(this);
        workspaceList.setAdapter(adapter);
        workspaceList.setOnItemClickListener(new OpenInItemClickListener(this));
        if (document != null) {
        	documentNameText.setText(document.name());
        	
        	documentTypeText.setText(FileTypes.getTypeForMimeType(document.mimeType()));
        	thumbnailImage.setTag(0);
        	new ThumbnailLoader(this, document.path(), thumbnailImage, downloadProgressBar, 0).start();
        }
        getAppInstance().getAppData();
	}

	final void showProgress() {
		if (progressDialog == null) {
			progressDialog = IAnnotateUtils.createLoadingDialog(this,
					getString(R.string.progress_wait));
		}
		progressDialog.show();
	}

	@Override
	public final void onPositiveClick(String tag, DialogInterface dialog) {
		if ("dialog_upgrade".equals(tag)) {
			// ignore
		}
		// dialog_pro_upgrade opens a support e-mail and dialog_upgrade opens the plan screen with
		// request 200. Other tags go to the base class.
		if ("dialog_pro_upgrade".equals(tag)) {
			// send support e-mail
			IAnnotateUtils.sendSupportEmail(this);
		} else if ("dialog_upgrade".equals(tag)) {
			IAnnotateUtils.openMyPlanActivity((ActivityContextHost)this,
                    200);
		} else {
			super.onPositiveClick(tag, dialog);
		}

	}

	@Override
	protected final String getPopupTitle() {
		return null;
	}

	@Override
	protected final int getPopupColor() {
		return 0;
	}

	@Override
	public final void onDismissed(String tag, DialogInterface dialog) {
		// Dismissing the pro-upgrade notice closes the activity. Other dismissals are passed to
		// the base class's negative-click handler.
		if ("dialog_pro_upgrade".equals(tag)) {
			finish();
		} else {
			super.onNegativeClick(tag, dialog);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 200:
			// Returning from the plan screen reloads the active sessions and shows the add button
			// again.
			workspaces = getAppInstance().getAppData().containers.getActiveSessions();
			adapter.notifyDataSetChanged();
			addNewFolia.setVisibility(View.VISIBLE);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
    	case R.id.add_new_folia:
    		if (document != null) {
    			showProgress();
				// Opens a new session named after the document with 101, then imports the document
				// into it.
				DocumentAnnotations session = getAppInstance().getAppData()
						.containers.openSession(document.name(),
								101);
				sendDocument(session);
    		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) { 
			return;
		}
		
		setContentView(R.layout.activity_open_in);
		getAppInstance().initAppData();

		// Stays registered for the activity's life and is unregistered in onDestroy when
		// sessionValid holds.
		BusProvider.getBus().register(busListener);		

		// getIntent().getData() must not be null, because loadDocument reads its path directly.
		final Uri uri = getIntent().getData();
		loadDocument(uri);
		bindViews();
	}

	@Override
	protected void onDestroy() {
		if (sessionValid) {
			BusProvider.getBus().unregister(busListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new share arriving while this activity exists replaces the document and binds all
		// views again.
		Uri uri = intent.getData();
		loadDocument(uri);
		bindViews();
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getAppInstance().getAppData();
	}
	
	
}
