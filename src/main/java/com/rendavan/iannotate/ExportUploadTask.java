/*
 * Exports the current document to a local file in the background and uploads it to the chosen
 * cloud account (Dropbox, Google Drive, Box or OneDrive). The upload goes under cloudFile as
 * parent folder, or under the account's root when cloudFile is null. onPreExecute sets started
 * only when the network is up, and then shows a progress dialog; doInBackground does nothing
 * unless started. onPostExecute reads the uploaded flag set in doInBackground, shows a failure
 * toast or deletes the local export, and then finishes the activity. The document is found from
 * the SessionId and extra_document_id intent extras.
 */
package com.rendavan.iannotate;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.cloud.BoxWebService;
import com.rendavan.iannotate.cloud.DriveApi;
import com.rendavan.iannotate.cloud.DriveClient;
import com.rendavan.iannotate.cloud.DropboxManager;
import com.rendavan.iannotate.cloud.OneDriveApi;
import com.rendavan.iannotate.cloud.OneDriveClient;
import com.rendavan.iannotate.fragment.ExportFragment;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.DropboxFile;
import android.os.AsyncTask;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.StorageOption;
import com.rendavan.iannotate.util.StorageOption;
import com.dropbox.client2.DropboxAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.Part;

final class ExportUploadTask extends AsyncTask {

	final ExportActivity activity;
	final int exportType;
	final StorageOption storageOption;
	final CloudFile cloudFile;

	ExportUploadTask(final ExportActivity activity, final int exportType,
			final StorageOption storageOption, final CloudFile cloudFile) {
		super();
		this.activity = activity;
		this.exportType = exportType;
		this.storageOption = storageOption;
		this.cloudFile = cloudFile;
	}

	/**
	 * Set in onPreExecute only when the network is connected; doInBackground skips all work while
	 * it is false.
	 */
	boolean started = false;
	/**
	 * Set in doInBackground once a provider reports success; onPostExecute reads it to choose
	 * between the failure toast and deleting the local export.
	 */
	boolean uploaded = false;

	@Override
	protected final void onPreExecute() {
		// Offline, no dialog is shown and started stays false, so the task ends in onPostExecute
		// with the failure toast.
		if (IAnnotateUtils.isNetworkConnected(activity)) {
			started = true;
			// An earlier dialog still on screen is dismissed before it is replaced, so only one
			// stays attached to the activity.
			if (activity.progressDialog != null
					&& activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			activity.progressDialog = IAnnotateUtils.createLoadingDialog(
					activity, activity.getString(R.string.progress_wait));
			activity.progressDialog.show();
		}
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		// Returning null means onPostExecute has no file list to delete.
		if (!started) {
			return null;
		}

		final ArrayList<String> fileLocations = new ArrayList<String>();
		final int sessionId = activity.getIntent().getExtras().getInt("SessionId");
		final int documentId = activity.getIntent().getExtras().getInt("extra_document_id");
		final Document document = activity.getAppInstance().findDocument(sessionId, documentId);
		final String location = activity.exportFile(document, exportType);
		// The location is recorded even when null; onPostExecute deletes this list only after a
		// successful upload.
		fileLocations.add(location);
		if (location != null) {
			final String fileName = ExportActivity
					.getFileName(location);
			String mimetype = document.getMimeType();
			// Google Docs-native types are mapped to their Office Open XML equivalents (document
			// to Word, spreadsheet to Excel, presentation to PowerPoint); any other type passes
			// through unchanged.
			if (!TextUtils.isEmpty(mimetype)) {
				if (mimetype.equals("application/vnd.google-apps.document")) {
					mimetype = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
				} else if (mimetype
						.equals("application/vnd.google-apps.spreadsheet")) {
					mimetype = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
				} else if (mimetype
						.equals("application/vnd.google-apps.presentation")) {
					mimetype = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
				}
			}
			// The export type overrides the document's type: a summary is uploaded as plain text
			// and an annotated export as PDF, while other export types keep the mapped document
			// type.
			if (exportType == ExportFragment.ExportTypes.ANNOTATION_SUMMARY.ordinal()) {
				mimetype = "text/plain";
			} else if (exportType == ExportFragment.ExportTypes.ANNOTATED_PDF.ordinal()) {
				mimetype = "application/pdf";
			}

			if (storageOption.cloudType == StorageOption.CloudType.DROPBOX) {
				// With no target folder the Dropbox root is used; a chosen folder must be a
				// DropboxFile, and the remote path is parent + "/" + file name, e.g. "/Docs" and
				// "a.pdf" give "/Docs/a.pdf".
				String parentPath = "/";
				if (cloudFile != null) {
					parentPath = ((DropboxFile) cloudFile).getCloudPath();
				}
				DebugLog.b();
				final String cloudPath = parentPath + "/" + fileName;
				// The account's preference name is set before the session is initialised, so the
				// session is built for this storage option's account.
				DropboxManager.getInstance(activity).setPrefsName(
						storageOption.remoteId);
				DropboxManager.getInstance(activity).initSession(
						activity.getApplicationContext());
				if (cloudPath != null && location != null) {
					final DropboxAPI.Entry uploadedEntry = DropboxManager
							.getInstance((Context) null).uploadFile(location,
									cloudPath);
					new StringBuilder("##Export uploaded Entry ")
							.append(uploadedEntry);
					DebugLog.b();
					// A null entry counts as a failed upload.
					if (uploadedEntry != null) {
						uploaded = true;
					}
				}
			} else if (storageOption.cloudType == StorageOption.CloudType.GDRIVE) {
				// Drive uploads go into the chosen folder's id, or into "root" when none was
				// picked.
				String parentPath = "root";
				if (cloudFile != null) {
					parentPath = cloudFile.getId();
				}
				final DriveClient driveClient = DriveClient
						.getInstance(activity);
				final String uploadUrl = DriveApi.getUploadUrl();
				final Part[] parts = DriveApi
						.buildUploadMultipart(location, fileName, mimetype,
								parentPath);
				// Without stored auth headers the token is refreshed first, so the first request
				// carries credentials.
				if (DriveApi.getAuthHeaders(driveClient.context,
						storageOption.remoteId) == null) {
					driveClient.refreshAccessToken(storageOption.remoteId);
				}
				String result = DriveClient.sendMultipartRequest(
						uploadUrl, parts, "POST",
						DriveApi.getAuthHeaders(driveClient.context,
								storageOption.remoteId));
				// Any non-empty reply other than "401" counts as success.
				if (!TextUtils.isEmpty(result) && !"401".equals(result)) {
					uploaded = true;
				} else {
					DebugLog.e();
					// On a "401" reply the access token is refreshed and the same multipart parts
					// are sent once more; a second failure leaves uploaded false.
					if (result.equals("401")) {
						driveClient
								.refreshAccessToken(storageOption.remoteId);
						result = DriveClient
								.sendMultipartRequest(
										uploadUrl,
										parts,
										"POST",
										DriveApi.getAuthHeaders(
												driveClient.context,
												storageOption.remoteId));
						if (!TextUtils.isEmpty(result) && !"401".equals(result)) {
							uploaded = true;
						}
					}
				}
			} else if (storageOption.cloudType == StorageOption.CloudType.BOX) {
				// Box uses folder id "0" as the root when no folder was chosen.
				String parentPath = "0";
				if (cloudFile != null) {
					parentPath = cloudFile.getId();
				}
				final BoxWebService boxWebService = BoxWebService
						.getInstance(activity);
				Part[] requestParams = BoxWebService
						.buildMultipartParts(location, parentPath,
								fileName, mimetype);
				// The upload host comes from the iannotate.box.upload.url system property, with a
				// built-in default, followed by the files/content path; the headers come from
				// DriveApi.getAuthHeaders for this account.
				String result = BoxWebService
						.sendMultipart(
								System.getProperty("iannotate.box.upload.url", "https://upload.box.com") + "/api/2.0/files/content",
								requestParams,
								DriveApi.getAuthHeaders(
										boxWebService.context,
										storageOption.remoteId));
				if (!TextUtils.isEmpty(result) && !"401".equals(result)) {
					uploaded = true;
				} else {
					DebugLog.e();
					// As for Drive, a "401" triggers one token refresh and one retry with the same
					// parts; unlike Drive, no refresh happens before the first attempt.
					if (result.equals("401")) {
						boxWebService.refreshAccessToken(storageOption.remoteId);
						result = BoxWebService
								.sendMultipart(
										System.getProperty("iannotate.box.upload.url", "https://upload.box.com") + "/api/2.0/files/content",
										requestParams,
										DriveApi.getAuthHeaders(
												boxWebService.context,
												storageOption.remoteId));
						if (!TextUtils.isEmpty(result) && !"401".equals(result)) {
							uploaded = true;
						}
					}
				}
			} else if (storageOption.cloudType == StorageOption.CloudType.ONE_DRIVE) {
				// OneDrive defaults to the drive root path; a chosen folder contributes its id
				// instead.
				String parentPath = "/drive/root";
				if (cloudFile != null) {
					parentPath = cloudFile.getId();
				}
				final OneDriveClient oneDriveClient = OneDriveClient
						.getInstance(activity);
				if (DriveApi.getAuthHeaders(oneDriveClient.context,
						storageOption.remoteId) == null) {
					oneDriveClient.refreshAccessToken(storageOption.remoteId);
				}
				String uploadUrl = OneDriveApi.getUploadUrl(parentPath,
						fileName);
				String result = OneDriveClient.uploadFile(uploadUrl,
						DriveApi.getAuthHeaders(oneDriveClient.context,
								storageOption.remoteId), location);
				// Besides "401", a "413" reply also counts as a failure, but only "401" leads to a
				// refresh and retry.
				if (!TextUtils.isEmpty(result) && !"401".equals(result)
						&& !"413".equals(result)) {
					uploaded = true;
				} else {
					DebugLog.e();
					if (result.equals("401")) {
						oneDriveClient
								.refreshAccessToken(storageOption.remoteId);
						result = OneDriveClient
								.uploadFile(
										uploadUrl,
										DriveApi.getAuthHeaders(
												oneDriveClient.context,
												storageOption.remoteId),
										location);
						if (!TextUtils.isEmpty(result) && !"401".equals(result)
								&& !"413".equals(result)) {
							uploaded = true;
						}
					}
				}
			}
		}
		return fileLocations;
	}

	@Override
	protected final void onPostExecute(final Object results) {
		if (activity.progressDialog != null
				&& activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		// Any failed or skipped upload shows this toast, not only a missing network.
		if (!uploaded) {
			Toast.makeText(
					activity,
					activity.getString(R.string.toast_upload_on_no_network),
					Toast.LENGTH_LONG).show();
		} else {
			// The exported local file is deleted only after a successful upload; after a failure
			// it is not deleted here.
			if (results != null) {
				ExportActivity.deleteFiles((List<String>) results);
			}
		}
		// The activity finishes whatever the outcome.
		activity.finish();
	}

}
