/*
 * Provides the shared click handling for fragments that list Dropbox, Drive, OneDrive and Box
 * items, kept in the protected files list and shown through adapter. A click on an item in
 * download state 1 moves it to 2, refreshes the adapter and sends a request to
 * CloudFileDownloadService. A click on a state-3 item records it as opened with CloudManager; if
 * its local copy exists, the item goes to the attached CloudFileListener and is marked 4.
 * Subclasses feed results back through updateDownloadState, which copies state and local path onto
 * the matching list entry, and through markFileDownloaded, which turns a state-4 entry back to 3.
 * The host activity becomes the listener in onAttach.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.adapter.CloudFileBrowserAdapter;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.cloud.DriveClient;
import com.rendavan.iannotate.cloud.OneDriveClient;
import com.rendavan.iannotate.dto.GDDownloadUploadRequest;
import com.rendavan.iannotate.dto.GDDownloadUploadRequest;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.CloudFileState;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.DropboxUploadDownloadRequest;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.service.CloudFileDownloadService;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class CloudFileFragment extends BaseFragment {
	
	private static final String TAG  = CloudFileFragment.class.getSimpleName();
	
	/**
	 * Items shown by the adapter. updateDownloadState skips entries that are not CloudFile, but
	 * markFileDownloaded casts every entry, so a non-CloudFile entry there throws
	 * ClassCastException.
	 */
	protected ArrayList files = new ArrayList();
	protected CloudFileBrowserAdapter adapter;
	protected CloudFileListener listener;
	/**
	 * Sent with every download request as the SessionId extra; nothing here assigns it, so it
	 * stays 0 unless a subclass sets it.
	 */
	protected int sessionId;
	 
	/**
	 * True only when this instance is a SearchFragment. The result is sent as the FromSearch
	 * extra, forces a fresh download of Drive and OneDrive files outside the root, and keeps Box
	 * results from having their relative path rebuilt.
	 */
	private boolean refresh() {
        return this instanceof SearchFragment;
	}

    /**
     * Builds the download intent for Dropbox (type 3) or for a Drive-style request (types 4 and
     * 6). Callers pass null for whichever request does not apply, and every request goes out with
     * priority 3.
     */
    private void startDownloadService(int cloudStorageType, DropboxUploadDownloadRequest dropboxUploadDownloadRequest,
                                      GDDownloadUploadRequest gdFile) {

        boolean  downloadFromSearch = refresh();

        Intent download = new Intent(getActivity(),CloudFileDownloadService.class);
        download.putExtra("CloudStorageType", cloudStorageType);
        download.putExtra("DropboxDownload", dropboxUploadDownloadRequest);
        download.putExtra("GdDownloadRequest", gdFile);
        download.putExtra("priority", 3);
        download.putExtra("FromSearch", downloadFromSearch);
        download.putExtra("SessionId", sessionId);
        getActivity().startService(download);
    }

    /**
     * Path of the converted PDF copy next to the download, e.g. local path /data/x/report.docx
     * gives /data/x/report.docx.pdf.
     */
    private static String getPdfPath(CloudFile file) {
        return file.getLocalPath() + ".pdf";
    }

	/**
	 * Matches list entries by cloud file id rather than by reference, so a result carried by a
	 * different object still updates the entry the adapter shows; the caller refreshes the
	 * adapter. For Dropbox, Drive and OneDrive entries the loop ends at the first match.
	 */
	protected final void updateDownloadState(int downloadState,IAnnotateFile file2){
		new StringBuilder("DownloadFileId: ").append(((CloudFile)file2).getCloudFileId());
		DebugLog.e();
		for (Object item: files) {
			if(item instanceof CloudFile){
				if(((CloudFile)file2).getCloudFileId().equals(((CloudFile)item).getCloudFileId())){
					if(item instanceof DropboxFile){
						((DropboxFile) item).setDownloadState(downloadState);
						((DropboxFile) item).setLocalPath(((CloudFile)file2).getLocalPath());
						break;
					}else if(item instanceof GDFile){
						((GDFile)item).setDownloadState(downloadState);
						((GDFile) item).setLocalPath(((CloudFile) file2).getLocalPath());
						break;
					}else if(item instanceof BoxFileItem){
						((BoxFileItem)item).setDownloadState(downloadState);
                        ((BoxFileItem)item).setLocalPath(((CloudFile)file2).getLocalPath());
                    }else if(item instanceof OneDriveFile){
                        ((OneDriveFile)item).setDownloadState(downloadState);
                        ((OneDriveFile) item).setLocalPath(((CloudFile) file2).getLocalPath());
                        break;
					}
				}
			}
		}
        DebugLog.e();
    }
	
	/**
	 * Dispatches on storage type: 3 is handled as DropboxFile, 4 as GDFile, 6 as OneDriveFile and
	 * 7 as BoxFileItem, and the cast fails if an item of that type has another class. Returns
	 * false only from the Dropbox and Box branches, when a download was started or blocked by a
	 * missing connection; every other path, including unknown types, returns true.
	 */
	protected final boolean handleFileClick(IAnnotateFile file){
		if(file.getStorageType() == 3){
			CloudFile dropboxFile = (CloudFile) file;
			String cloudPath = ((DropboxFile) file).getCloudPath();
			String extension = cloudPath.substring(cloudPath.lastIndexOf(".") + 1,cloudPath.length());
			// Setting state 2 before the service starts and refreshing the adapter shows progress
			// at once. A second click while in state 2 matches neither branch and does nothing.
			if(((CloudFile) file).getDownloadState() == 1){
				if(IAnnotateUtils.isNetworkConnected(getActivity())){
					((CloudFile)file).setDownloadState(2);
					adapter.notifyDataSetChanged();
					// Registers the clicked item in the shared AppState under its cloud path,
					// alongside marking it as downloading in CloudManager.
					AppState.getInstance().itemsByKey.put(cloudPath, file);
					CloudManager.getInstance(getActivity()).markDownloading(((DropboxFile)file).getCloudPath(), ((DropboxFile)file).getRemoteId());
					DropboxUploadDownloadRequest dropboxFile2 = new DropboxUploadDownloadRequest();
					dropboxFile2.setDropboxCloudPath(((DropboxFile)file).getCloudPath());
					dropboxFile2.setDropboxName(((DropboxFile)file).getDropboxName());
					dropboxFile2.setRemoteId(((DropboxFile)file).getRemoteId());

                    startDownloadService(3, dropboxFile2, null);
                    return false;
				}else{
					IAnnotateUtils.showShortToastResource(R.string.toast_no_network_connection, getActivity());
					return false;
				}
			}else if(((CloudFile) file).getDownloadState() == 3){
				CloudFileState state = new CloudFileState();
				state.setCloudFilePath(((DropboxFile)file).getCloudPath());
				state.setCloudName(((DropboxFile) file).getDropboxName());
				state.setRemoteId(((DropboxFile) file).getRemoteId());
				
				// Dropbox items take their path from getFile(), while the other branches use
				// getLocalPath().
				String filePath = dropboxFile.getFile().getAbsolutePath();
				// Non-PDF files are opened through their converted PDF copy
				String openPath = filePath;
				if(!file.getFileType().equals("PDF")){
					openPath = getPdfPath((CloudFile)file);
				}
				// CloudManager records the original download path and size even when the converted
				// PDF is the one opened.
				state.setLocalFilePath(filePath);
				state.setFileSize(dropboxFile.getFile().length());
				// Cloud type codes passed with markFileOpened: 0 here for Dropbox, 2 for Drive, 4
				// for OneDrive, 5 for Box.
				state.setCloudType(0);
				CloudManager.getInstance(getActivity()).markFileOpened(state, filePath);
				// The next statement sets the relative path to drive name + cloud folder + "/".
				// For example, drive Work and cloud path /docs/a.pdf give Work/docs/.
				DebugLog.e();
				((DropboxFile) dropboxFile).setRelativePath((((DropboxFile) dropboxFile).getDriveName() + ((DropboxFile) dropboxFile).getCloudPath().substring(0,
						((DropboxFile) dropboxFile).getCloudPath().lastIndexOf("/")) + "/"));					
				File downloadFile = new File(openPath);
				// If the listener is null, the item stays in state 3 and nothing opens. If the
				// file is gone, the entry falls back to state 1 so the next click downloads it
				// again.
				if(downloadFile.exists()){
					if(listener != null){
						listener.onCloudFileReady(dropboxFile);					
						((CloudFile) file).setDownloadState(4);
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				}else{
					updateDownloadState(1,(DropboxFile) file);
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		}else if(file.getStorageType() == 4){
			GDFile googleFile = (GDFile) file;
			new StringBuilder("fileState: ").append(((CloudFile)file).getDownloadState());
			DebugLog.e();
			// A search result outside the drive root is downloaded again even when its state is
			// not 1, since refresh() is true only in SearchFragment.
			if(((CloudFile)file).getDownloadState() == 1 || (!((GDFile)file).isInRoot() && refresh())){//Download not started
				((CloudFile)file).setDownloadState(2);
				adapter.notifyDataSetChanged();
				DriveClient driveClient = DriveClient.getInstance(getActivity());
	    		String fileId = ((GDFile)file).getId();
		        String remoteId = ((GDFile)file).getRemoteId();
                // Drive download states are keyed remoteId-fileId, e.g. r1-f9, while OneDrive uses
                // fileId - remoteId, e.g. f9 - r1. Readers of each map must build the key the same
                // way.
                driveClient.downloadStates.put(remoteId + "-" + fileId, 2);
				
				GDDownloadUploadRequest gdFile = new GDDownloadUploadRequest();
	            gdFile.setDriveName(((GDFile)file).getDriveName());
	            gdFile.setRemoteId(((GDFile)file).getRemoteId());
	            // Relative path is derived from the drive name and the last browsed path in
	            // AppState.
	            gdFile.setRelativePath(IAnnotateUtils.buildCloudFolderPath(((GDFile)file).getDriveName(), AppState.getInstance().lastPath, getActivity()));
	            gdFile.setFileId(((GDFile)file).getId());
	            gdFile.setCloudFile(((GDFile)file));

                startDownloadService(4, null, gdFile);
				
			}else if(((CloudFile)file).getDownloadState() == 3){//Downloaded
				CloudFileState state = new CloudFileState();
				
				// Drive files are checked and opened at their local path as is, without a .pdf
				// copy.
				String filePath = googleFile.getLocalPath();
				state.setLocalFilePath(filePath);
				state.setFileSize(googleFile.getFileSize());
				state.setDriveFileId(googleFile.getId());
				state.setCloudName(((GDFile)file).getDriveName());
				state.setRemoteId(((GDFile)file).getRemoteId());
				state.setCloudType(2);
				CloudManager.getInstance(getActivity()).markFileOpened(state, filePath);
				DebugLog.e();
				((GDFile)file).setRelativePath(IAnnotateUtils.buildCloudFolderPath(((GDFile)file).getDriveName(), AppState.getInstance().lastPath, getActivity()));
				File downloadFile = new File(filePath);
				new StringBuilder("downloadFile.exists: ").append(downloadFile.exists());
				DebugLog.e();
				if(downloadFile.exists()){
					if(listener != null){
						listener.onCloudFileReady(googleFile);					
						((CloudFile) file).setDownloadState(4);
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				}else{
					updateDownloadState(1,(GDFile) file);
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		}else if(file.getStorageType() == 6){
			OneDriveFile oneDriveFile = (OneDriveFile) file;
            String driveFilePath = ((OneDriveFile)file).getName();
            String extension = driveFilePath.substring(driveFilePath.lastIndexOf(".") + 1,driveFilePath.length());
            // An item counts as in the root only when its parent id is exactly /drive/root; an
            // empty or null parent id counts as outside.
            boolean inRoot = !TextUtils.isEmpty(((OneDriveFile)file).getParentId()) && ((OneDriveFile)file).getParentId().equals("/drive/root");
			if(((CloudFile)file).getDownloadState() == 1  || (!inRoot && refresh())){//Download not started
				((CloudFile)file).setDownloadState(2);
				adapter.notifyDataSetChanged();
				OneDriveClient driveClient = OneDriveClient.getInstance(getActivity());
				String fileId = ((OneDriveFile)file).getId();
				String remoteId = ((OneDriveFile)file).getRemoteId();
				driveClient.downloadStates.put(fileId + " - " +remoteId, 2);
				
				GDDownloadUploadRequest gdFile = new GDDownloadUploadRequest();
				gdFile.setDriveName(((OneDriveFile)file).getDriveName());
				gdFile.setRemoteId(((OneDriveFile)file).getRemoteId());
				gdFile.setRelativePath(IAnnotateUtils.buildCloudFolderPath(((OneDriveFile)file).getDriveName(), AppState.getInstance().lastPath, getActivity()));
				gdFile.setFileId(((OneDriveFile)file).getId());
				gdFile.setCloudFile(((OneDriveFile)file));

                startDownloadService(6, null, gdFile);
			}else if(((CloudFile)file).getDownloadState() == 3){//Downloaded
				CloudFileState state = new CloudFileState();
				
				String filePath = oneDriveFile.getLocalPath();
				String openPath = filePath;
				if(!file.getFileType().equals("PDF")){
					openPath = getPdfPath((CloudFile)file);
				}
				state.setLocalFilePath(filePath);
				state.setFileSize(oneDriveFile.getSize());
				state.setDriveFileId(oneDriveFile.getId());
				state.setCloudName(((OneDriveFile)file).getDriveName());
				state.setRemoteId(((OneDriveFile)file).getRemoteId());
				state.setCloudType(4);
				CloudManager.getInstance(getActivity()).markFileOpened(state, filePath);
				DebugLog.e();
				((OneDriveFile)file).setRelativePath(IAnnotateUtils.buildCloudFolderPath(((OneDriveFile)file).getDriveName(), AppState.getInstance().lastPath, getActivity()));
				File downloadFile = new File(openPath);
				if(downloadFile.exists()){
					if(listener != null){
						listener.onCloudFileReady(oneDriveFile);					
						((CloudFile) file).setDownloadState(4);
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}					
				}else{
					updateDownloadState(1,(OneDriveFile) file);
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		}else if(file.getStorageType() ==  7){
			
			DebugLog.b();
			BoxFileItem boxFile = (BoxFileItem)file;
			if(boxFile.getDownloadState() == 1){
				if(IAnnotateUtils.isNetworkConnected(getActivity())){
					boxFile.setDownloadState(2);
					adapter.notifyDataSetChanged();
					// Box downloads are marked in CloudManager by file id, not by a cloud path.
					CloudManager.getInstance(getActivity()).markDownloading(((BoxFileItem)file).getId(), ((BoxFileItem)file).getRemoteId());
					// Box sends its request in the generic CloudDownloadRequest extra, with no
					// Dropbox or Drive request, so it builds its intent directly instead of
					// calling startDownloadService.
					GDDownloadUploadRequest fileItem = new GDDownloadUploadRequest();
					fileItem.setFileId(((BoxFileItem)file).getId());
					fileItem.setRelativePath(IAnnotateUtils.buildCloudFolderPath(((BoxFileItem)file).getDriveName(), AppState.getInstance().lastPath, getActivity()));
					// The request's drive name comes from getBoxName(), while the relative path is
					// built from getDriveName().
					fileItem.setDriveName(((BoxFileItem)file).getBoxName());
					fileItem.setRemoteId(((BoxFileItem)file).getRemoteId());

                    Intent download = new Intent(getActivity(),CloudFileDownloadService.class);
                    download.putExtra("CloudStorageType", 7);
                    download.putExtra("CloudDownloadRequest", fileItem);
                    download.putExtra("priority", 3);
                    download.putExtra("FromSearch", refresh());
                    download.putExtra("SessionId", sessionId);

                    getActivity().startService(download);
                    return false;
				}else{
					IAnnotateUtils.showShortToastResource(R.string.toast_no_network_connection, getActivity());
					return false;
				}
			}else if(boxFile.getDownloadState() == 3){
				CloudFileState state = new CloudFileState();
				state.setCloudName(((BoxFileItem)file).getBoxName());
				state.setRemoteId(((BoxFileItem)file).getRemoteId());
				
				String filePath = ((BoxFileItem)file).getLocalPath();
				String openPath = filePath;
				if(!file.getFileType().equals("PDF")){
					openPath = getPdfPath((CloudFile) file);
				}
				
				state.setLocalFilePath(filePath);
				state.setFileSize(((BoxFileItem)file).getSize());
				state.setCloudType(5);
				state.setFileId(boxFile.getId());
				CloudManager.getInstance(getActivity()).markFileOpened(state, filePath);
				DebugLog.e();
				new StringBuilder("Box Relative path: ").append(((BoxFileItem)file).getRelativePath());
				DebugLog.e();
				// Search results keep the relative path they already carry; only browsing rebuilds
				// it from AppState.lastPath.
				if(!refresh()){
	    			 ((BoxFileItem)file).setRelativePath(IAnnotateUtils.buildCloudFolderPath(((BoxFileItem)file).getDriveName(), AppState.getInstance().lastPath, getActivity()));
	    		 }
				File downloadFile = new File(openPath);
				if(downloadFile.exists()){
					if(listener != null){
						listener.onCloudFileReady(boxFile);					
						((CloudFile) file).setDownloadState(4);
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				}else{
					updateDownloadState(1, file);
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}
			return true;
		}
		return true;
	}
	 
	 /**
	  * The listener is set only when the activity implements CloudFileListener. Otherwise it keeps
	  * its previous value, null on first attach, and ready files are not opened.
	  */
	 @Override
     public final void onAttach(final Activity activity) {
		 if (activity instanceof CloudFileListener) {
	            listener = (CloudFileListener) activity;
	     }
		 super.onAttach(activity);
	 }

    /**
     * Strips the last extension from each item name before comparing, e.g. Report.v2.pdf becomes
     * Report.v2, so fileName must come without extension and with matching case. Only an entry in
     * state 4 with the same relative path goes back to 3, and only the first such entry.
     */
    protected final void markFileDownloaded(String fileName, String relativePath) {
        for (Object file : this.files) {
            CloudFile cloudFile = (CloudFile) file;
            String name = cloudFile.getName();
            if (name.contains(".")) {
                name = name.substring(0, name.toLowerCase().lastIndexOf("."));
            }
            if (name.equals(fileName) && cloudFile.getRelativePath()
                .equals(relativePath) && cloudFile.getDownloadState() == 4) {

                new StringBuilder("@@## updatating state :").append(cloudFile.getName());
                DebugLog.b();
                cloudFile.setDownloadState(3);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                break;
            }
        }
    }

}
