/*
 * Handles a download-complete broadcast by taking the oldest entry off AppState's history list as
 * the file it concerns. A FileItem leads to a FileCloseEvent or a FileOpenEvent on the bus. Any
 * other entry, or no entry, is handled as a cloud download: its provider download state is
 * cleared, an error toast may be shown and a FileEvent is posted. On success, the file's
 * CloudFileState is also recorded through CloudManager.
 */
package com.rendavan.iannotate.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.cloud.DriveClient;
import com.rendavan.iannotate.cloud.OneDriveClient;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.FileCloseEvent;
import com.rendavan.iannotate.eventbus.FileEvent;
import com.rendavan.iannotate.eventbus.FileOpenEvent;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.CloudFileState;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.FileItem;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.OneDriveFile;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	private static final String logTag = DownloadCompleteReceiver.class.getSimpleName();
	/**
	 * Shared by every broadcast, it mutes repeated failure toasts while the device is offline.
	 */
	private static boolean showToast = true;
	public DownloadCompleteReceiver() {
		super();
	}
	
	/**
	 * Builds the state for a downloaded cloud file and marks it opened at uri's path. cloudType
	 * picks which fields are copied and must match the file's class, as onReceive passes them: 0
	 * DropboxFile, 2 GDFile, 4 OneDriveFile, 5 BoxFileItem. Any other type copies only path, size
	 * and type.
	 */
	private static void saveCloudFileState(Context context, IAnnotateFile file, Uri uri, int cloudType) {
		CloudFileState fileState = new CloudFileState();
        String path = uri.getPath();
        DebugLog.info();
        fileState.setLocalFilePath(path);                       
        // Providers with their own size getter use it; the rest fall back to the length of the
        // local File.
        if(file instanceof GDFile) {
        	fileState.setFileSize(((GDFile)file).getFileSize());
        } else if(file instanceof OneDriveFile) {
        	fileState.setFileSize(((OneDriveFile)file).getSize());
        } else if(file instanceof BoxFileItem) {
			fileState.setFileSize(((BoxFileItem)file).getSize());
        } else {
        	fileState.setFileSize(file.getFile().length());
        }        
        fileState.setCloudType(cloudType);
        if(cloudType==0) {
        	fileState.setCloudFilePath(((DropboxFile)file).getCloudPath());
        	fileState.setCloudName(((DropboxFile)file).getDropboxName());
        	fileState.setRemoteId(((DropboxFile)file).getRemoteId());
        } else if(cloudType==2) {	        	
        	fileState.setCloudName(((GDFile)file).getDriveName());
        	fileState.setRemoteId(((GDFile)file).getRemoteId());
        	fileState.setDriveFileId(((GDFile)file).getId());
        	fileState.setFileName(((GDFile)file).getName());
        	fileState.setDriveParentIds(((GDFile)file).getParentIds());
        	fileState.setDriveModifiedData(((GDFile)file).getModifiedDate());
        } else if(cloudType==5) {
        	fileState.setCloudName(((BoxFileItem)file).getBoxName());
        	fileState.setRemoteId(((BoxFileItem)file).getRemoteId());
        	fileState.setFileId(((BoxFileItem)file).getId());
        	fileState.setFileName(((BoxFileItem)file).getName());
        	fileState.setBoxFileParentId(((BoxFileItem)file).getParentId());
        	fileState.setBoxETag(((BoxFileItem)file).geteTag());
        } else if(cloudType==4) {	        	
        	fileState.setCloudName(((OneDriveFile)file).getDriveName());
        	fileState.setRemoteId(((OneDriveFile)file).getRemoteId());
        	fileState.setDriveFileId(((OneDriveFile)file).getId());
        }			          
        CloudManager.getInstance(context).markFileOpened(fileState, path);		
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.verbose();
		AppState state = AppState.getInstance();
		IAnnotateFile file = null;		
		
		// With an empty history, file stays null and falls to the cloud branch, which posts a
		// failed FileEvent with page 1.
		if(state.history.size()>0)
			file = (IAnnotateFile)state.history.remove(0);
		if(file instanceof FileItem){
			// The error toast does not stop the event below from being posted.
			if(file.isErrorOccured())
				IAnnotateUtils.showShortToastResource(R.string.toast_error_file_conversion, context);			
			// True sends a close event; false or absent sends an open event.
			boolean closePDF = intent.getBooleanExtra("ImageConversionRequest", false);
			DebugLog.debug();
			if(closePDF) {
				FileCloseEvent event = new FileCloseEvent();	   
				event.file = file;
				BusProvider.getBus().post(event);
			} else{
				FileOpenEvent event = new FileOpenEvent();	   
				event.file = file;
				BusProvider.getBus().post(event);
			}	
		} else {					
			FileEvent fileEvent = new FileEvent();
			fileEvent.file = file;
			boolean notifyFileBrowser = intent
					.getBooleanExtra("NotifyFileBrowser", false);
			// failed mirrors the NotifyFileBrowser extra, not the download result.
			fileEvent.failed = notifyFileBrowser;
			new StringBuilder("@@##NotifyFileBrowser: ").append(notifyFileBrowser);
			DebugLog.info();
			boolean success = false;
			// 1 keeps the file browser, 3 opens the downloaded file
			int page = 1; 
			// A download counts as successful only when the file exists, has a non-empty local
			// path and reports no error. The null check comes first, so the cast is never reached
			// for null.
			if(file==null||TextUtils.isEmpty(((CloudFile)file).getLocalPath())||file.isErrorOccured()) {
				new StringBuilder("@@##error occured file : ").append((CloudFile) file);
				DebugLog.debug();
			} else {							
				success = true;
				page = 3;								
			}
			if(file!=null) {
				new StringBuilder("LocalPath: ").append(((CloudFile)file).getLocalPath());
				DebugLog.debug();
			}
			DebugLog.debug();
			// Each provider's pending-download store is keyed in its own form.
			if(null != file) {				
					if(file instanceof DropboxFile) {
						new StringBuilder("dropboxFileItem: ").append(file);
						DebugLog.debug();
						CloudManager
						.getInstance(context)
						.clearDownloadState(
								((DropboxFile) file).getCloudPath(),
								((DropboxFile) file).getRemoteId());						
					
				} else if(file instanceof GDFile) {
					GDFile gdFile = (GDFile) file;
					DriveClient driveClient = DriveClient.getInstance(context);
					String id = gdFile.getId();
					String remoteId = gdFile.getRemoteId();
					DebugLog.info();
					// The key is remoteId, "-", id: remote "r1" and file "abc" give "r1-abc".
					driveClient.downloadStates.remove(remoteId + "-" + id);
				} else if(file instanceof OneDriveFile) {
					OneDriveFile oneDriveFile = (OneDriveFile) file;
					OneDriveClient oneDriveClient = OneDriveClient.getInstance(context);
					String id = oneDriveFile.getId();
					String remoteId = oneDriveFile.getRemoteId();
					// Here the key is id, " - ", remoteId, e.g. "abc - r1", with spaces and in
					// reversed order.
					oneDriveClient.downloadStates.remove(id + " - " + remoteId);
	        	} else if(file instanceof BoxFileItem) {                	
	        		CloudManager.getInstance(context).clearDownloadState(((BoxFileItem)file).getId(), ((BoxFileItem)file).getRemoteId());	            		                	
                }  
			}
			new StringBuilder("showToast: ").append(showToast);
			DebugLog.debug();
			// Trace: an offline failure toasts once and sets showToast false, so later offline
			// failures are silent. The next failure with a network toasts again and resets it to
			// true, and a success also resets it.
			if(!success) {
				if(showToast) {
					IAnnotateUtils.showShortToastResource(R.string.toast_error_file_downlaod, context);
				}
				if(IAnnotateUtils.isNetworkConnected(context)) {
					if(!showToast) {
						IAnnotateUtils.showShortToastResource(R.string.toast_error_file_downlaod, context);
					}
					showToast = true;
				} else
					showToast = false;
			} else 
				showToast = true;

			// loading carries the success flag, so listeners see page 3 with loading true only for
			// a usable file.
			fileEvent.page = page;
			fileEvent.loading = success;
			BusProvider.getBus().post(fileEvent);
			// State is saved only on success (page 3), and the type code passed must match the
			// file's class for saveCloudFileState's casts.
			if(page!=1) {
				Uri local = null;
				if(file instanceof DropboxFile) {
					// The local path is URI-encoded and parsed, and saveCloudFileState reads it
					// back with getPath.
					local = Uri.parse(Uri.encode(((DropboxFile)file).getLocalPath()));
					new StringBuilder("Uri ").append(local);
					DebugLog.debug();
					saveCloudFileState(context, file, local, 0);
				} else if(file instanceof GDFile) {
					local = Uri.parse(Uri.encode(((GDFile)file).getLocalPath()));
	    			new StringBuilder("Uri ").append(local);
	    			DebugLog.debug();
					saveCloudFileState(context, file, local, 2);
	    		} else if(file instanceof OneDriveFile) {
	    			local = Uri.parse(Uri.encode(((OneDriveFile)file).getLocalPath()));
	    			new StringBuilder("Uri ").append(local);
	    			DebugLog.debug();
					saveCloudFileState(context, file, local, 4);                		
	    		} else if(file instanceof BoxFileItem) {
	    			local = Uri.parse(Uri.encode(((BoxFileItem)file).getLocalPath()));
	    			new StringBuilder("Uri ").append(local);
	    			DebugLog.debug();
					saveCloudFileState(context, file, local, 5);
				}	    			
			}
		}
	}
}
