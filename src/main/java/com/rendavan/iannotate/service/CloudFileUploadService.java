/*
 * Uploads the local copy described by a CloudFileState extra, choosing the provider by cloud type:
 * 0 Dropbox, 2 Google Drive, 4 OneDrive through the Live API, 5 Box. Any other type, or a missing
 * state, uploads nothing. Each branch reduces its provider's result to the uploaded flag. The
 * Drive and Box branches first fetch the remote file's current metadata and use it to choose
 * between overwriting that file and sending a new one.
 */
package com.rendavan.iannotate.service;

import java.util.HashMap;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.rendavan.iannotate.cloud.BoxWebService;
import com.rendavan.iannotate.cloud.DriveApi;
import com.rendavan.iannotate.cloud.DriveClient;
import com.rendavan.iannotate.cloud.DropboxManager;
import com.rendavan.iannotate.cloud.LiveFileParser;
import com.rendavan.iannotate.cloud.WebServiceClient;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFileState;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;

/**
 * Uploads an edited local file back to its cloud storage, then broadcasts "upload response"
 * when the upload went through.
 */
public class CloudFileUploadService extends IntentService{

	public static final String TAG = CloudFileUploadService.class.getSimpleName();
	
	public CloudFileUploadService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DebugLog.info();
		CloudFileState uploadState = (CloudFileState) intent.getSerializableExtra("CloudFileState");
		boolean uploaded = false;
		if (uploadState != null) {
			int cloudType = uploadState.getCloudType();
			if(cloudType == 0){
				String cloudPath = uploadState.getCloudFilePath();
				String localPath = uploadState.getLocalFilePath();
				uploadState.getCloudName();
				DropboxManager.getInstance(null).setPrefsName(uploadState.getRemoteId());
				DropboxManager.getInstance(null).initSession(getApplicationContext());
				if(cloudPath != null && localPath != null){
					// Counts as uploaded when uploadFile returns anything non-null; a missing
					// cloud or local path skips the call.
					uploaded = DropboxManager.getInstance(null).uploadFile(localPath, cloudPath) != null;
				}
			}else if(cloudType == 2){
				DriveClient driveClient = DriveClient.getInstance(this);
				Context context = getApplicationContext();
				String remoteId = uploadState.getRemoteId();
				String fileId = uploadState.getDriveFileId();
				uploadState.getFileName();
				ArrayList<String> parentIds = uploadState.getDriveParentIds();
				String localModfiedDate = uploadState.getDriveModifiedData();
				// Missing stored auth headers cause a token refresh before the metadata fetch.
				HashMap authHeaders = DriveApi.getAuthHeaders(context, remoteId);
				if (authHeaders == null) {
					driveClient.refreshAccessToken(remoteId);
				}
				GDFile uploadFile =  driveClient.fetchFileInfo(uploadState.getRemoteId(), fileId, context);
				if(uploadFile != null){
					DebugLog.debug();
					new StringBuilder("uploadFile.ModifiedDate: ").append(uploadFile.getModifiedDate());
					DebugLog.debug();
					new StringBuilder("ParentIds: ").append(parentIds);
					DebugLog.debug();
					new StringBuilder("UploadFileParentIds: ").append(uploadFile.getParentIds());
					DebugLog.debug();
					new StringBuilder("UploadParentId: ").append(uploadFile.getParentId());
					DebugLog.debug();
					new StringBuilder().append(uploadFile.getName()).append(" is trashed: ").append(uploadFile.isTrashed());
					DebugLog.debug();
					// A trashed remote file, or one no longer under the first parent recorded
					// locally, is sent as a new file by POST rather than overwritten; parentIds
					// needs at least one entry here.
					if(uploadFile.isTrashed() || !uploadFile.getParentIds().contains(parentIds.get(0))){
						uploaded = driveClient.uploadFile(uploadState.getLocalFilePath(), uploadFile, "POST", uploadState);
					}
					else if(!TextUtils.isEmpty(uploadFile.getModifiedDate()) && !TextUtils.isEmpty(localModfiedDate)){
						if(!uploadFile.getModifiedDate().equals(localModfiedDate)){
							String remoteName = uploadFile.getName();
							if(remoteName.endsWith(".pdf")){
								remoteName = remoteName.substring(0,remoteName.lastIndexOf(".pdf"));
							}
							String latestName = driveClient.listFileNames(remoteName, remoteId);
							uploadFile.setName(latestName);
							uploaded = driveClient.uploadFile(uploadState.getLocalFilePath(), uploadFile, "POST", uploadState);
						}else{
							uploaded = driveClient.uploadFile(uploadState.getLocalFilePath(), uploadFile, "PUT", uploadState);
						}
					}
					else{
						// A missing date on either side falls back to overwriting by PUT.
						uploaded = driveClient.uploadFile(uploadState.getLocalFilePath(), uploadFile, "PUT", uploadState);
					}
				}else{
					// When the metadata fetch returns null, a PUT is still attempted, with a null
					// file object.
					uploaded = driveClient.uploadFile(uploadState.getLocalFilePath(), uploadFile, "PUT", uploadState);
				}
			}
			else if(cloudType == 4){
				String localPath = uploadState.getLocalFilePath();
				WebServiceClient webService = WebServiceClient.getInstance(this);
				Context context = webService.context;
				String remoteId = uploadState.getRemoteId();
				DebugLog.verbose();
				String remoteObject = WebServiceClient.getRemoteObject(context, remoteId);
				// A null access token from storage is replaced by a freshly refreshed one.
				if(remoteObject == null){
					remoteObject = webService.refreshAccessToken(context, remoteId);
				}
				String folderId = uploadState.getOneDriveParentId();
				// A system property can override the API base; the folder id and token fill the
				// two %s slots.
				String url = String.format(System.getProperty("iannotate.live.api.url", "https://apis.live.net") + "/v5.0/%s/files?access_token=%s",folderId ,remoteObject );
				String response = WebServiceClient.uploadFile(url, localPath);
				Log.e(WebServiceClient.TAG,"#####response: "+ response);
				// A "401" reply triggers one refresh and a URL rebuilt with the new token,
				// followed by one retry.
				if(response != null && !TextUtils.isEmpty(response) && response.equals("401")){
					remoteObject = webService.refreshAccessToken(context, remoteId);
					url = String.format(System.getProperty("iannotate.live.api.url", "https://apis.live.net") + "/v5.0/%s/files?access_token=%s",folderId ,remoteObject );
					response = WebServiceClient.uploadFile(url, localPath);
				}
				// Success means a non-empty reply other than "401"; any non-empty reply, even
				// "401", is still parsed for a file id and that file is fetched.
				uploaded = response != null && !TextUtils.isEmpty(response) && !response.equals("401");
				if(response != null && !TextUtils.isEmpty(response)){String oneDriveId = LiveFileParser.parseFileId(response);
					webService.getOneDriveFile(remoteId, oneDriveId);
				}
			}
			else if (cloudType == 5){
				BoxWebService boxWebService = BoxWebService.getInstance(this);
				BoxFileItem file = boxWebService.getFileInfo(uploadState.getRemoteId(), uploadState.getFileId());

                if(file != null){

                    new StringBuilder(" file current status").append(file.getItemStatus()).append(" loacl file e tag:")
                            .append(uploadState.getBoxETag()).append("  cloud file e tag:").append(file.geteTag());
                    DebugLog.info();
                    // Passes false only when the remote item is "active" and its eTag equals the
                    // one stored locally, meaning the remote copy is unchanged; any other status
                    // or eTag passes true.
                    if(file.getItemStatus().equals("active")&&file.geteTag().equals(uploadState.getBoxETag())){
                        uploaded = boxWebService.uploadFile(uploadState.getLocalFilePath(), file, false,uploadState);
                    }else
                        uploaded = boxWebService.uploadFile(uploadState.getLocalFilePath(), file, true,uploadState);
                }
				else {
                    // When Box has no info for the id, a minimal item with the stored id and name
                    // is uploaded with true.
                    BoxFileItem fileToUpload = new BoxFileItem();
                    fileToUpload.setId(uploadState.getFileId());
                    fileToUpload.setName(uploadState.getFileName());
                    uploaded = boxWebService.uploadFile(uploadState.getLocalFilePath(), fileToUpload, true,uploadState);
                }

			}
		}
		
		// The receiver shows the broadcast as a completed upload, so a failed one sends none.
		if (uploaded) {
			Intent uploadResponse = new Intent();
			uploadResponse.setAction("upload response");
			uploadResponse.addCategory(Intent.CATEGORY_DEFAULT);
			sendBroadcast(uploadResponse);
		}
		DebugLog.info();
	}

}
