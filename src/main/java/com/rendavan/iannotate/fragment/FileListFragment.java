/*
 * Base for fragments that list a user's files, handling taps on cloud entries from four storage
 * backends. onCloudFileClicked branches on the file's storage type and then on its download state.
 * A file that is not yet local is marked as downloading, registered with the matching wrapper's
 * progress list, and handed to CloudFileDownloadService through one of the two
 * startDownloadService overloads. A file that is already local is registered with CloudWrapper and
 * passed to the host's DownloadFileListener if its file exists on disk. Subclasses own fileList
 * and adapter, and updatePdfList writes a new state and local path into fileList entries that
 * share a cloud id, which is how a missing local file is reset.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.cloud.CloudWrapper;
import com.rendavan.iannotate.cloud.IAGDWrapper;
import com.rendavan.iannotate.cloud.OneDriveWrapper;
import com.rendavan.iannotate.dto.GDDownloadUploadRequest;
import com.rendavan.iannotate.dto.GDDownloadUploadRequest;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.CloudFileState;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.DropboxUploadDownloadRequest;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.Model;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.service.CloudFileDownloadService;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class FileListFragment extends BaseFragment{
	private final static String TAG = FileListFragment.class.getSimpleName();
	/**
	 * Filled by subclasses; updatePdfList looks up entries here by cloud file id to change their
	 * state and local path.
	 */
	protected ArrayList<IAnnotateFile> fileList= new ArrayList<IAnnotateFile>();;
	/**
	 * Set by subclasses; the download paths call notifyDataSetChanged on it without a null check,
	 * so it must exist before any cloud file is clicked.
	 */
	protected BaseAdapter adapter;
	/**
	 * Holds the host activity when it implements DownloadFileListener, else null; every open
	 * request below is skipped while it is null.
	 */
	protected DownloadFileListener downloadFileListener;
	
	@Override
	public void onAttach(Activity activity) {
		// Only a host implementing the interface is kept; any other host leaves the field at its
		// previous value, null at first.
		if(activity instanceof DownloadFileListener) {
			downloadFileListener = (DownloadFileListener) activity;
		}
		super.onAttach(activity);
	}
	
	/**
	 * Copies state and the downloaded file's local path onto fileList entries whose cloud file id
	 * equals the downloaded one's. downloadedFile must be a CloudFile with a non-null id, since
	 * the entry log line and the comparison cast and dereference it unconditionally; non-cloud
	 * list entries are skipped by the instanceof check. The click handlers below call it with
	 * state 1 and the clicked file itself, to mark a file whose local copy is gone as not
	 * downloaded.
	 */
	protected void updatePdfList(int state, IAnnotateFile downloadedFile){
		AppLog.d(TAG, "DownloadFileId: "+((CloudFile)downloadedFile).getCloudFileId());
		for(IAnnotateFile pdf : fileList){
			if(pdf instanceof CloudFile && 
					((CloudFile)downloadedFile).getCloudFileId().equals(((CloudFile)pdf).getCloudFileId())){
				if(pdf instanceof DropboxFile){
					DropboxFile dropboxFile = (DropboxFile) pdf;
					dropboxFile.setDownloadState(state);
					dropboxFile.setLocalPath(((CloudFile)downloadedFile).getLocalPath());
					break;
				}
				else if(pdf instanceof GDFile){
					GDFile gdFile = (GDFile) pdf;
					gdFile.setDownloadState(state);
					gdFile.setLocalPath(((CloudFile)downloadedFile).getLocalPath());
					break;
				}
				else if(pdf instanceof BoxFileItem){
					BoxFileItem boxFile = (BoxFileItem) pdf;
					boxFile.setDownloadState(state);
					boxFile.setLocalPath(((CloudFile)downloadedFile).getLocalPath());
				}
				else if(pdf instanceof OneDriveFile){
					OneDriveFile onedriveFile = (OneDriveFile) pdf;
					onedriveFile.setDownloadState(state);
					onedriveFile.setLocalPath(((CloudFile)downloadedFile).getLocalPath());
					break;
				}
			}
		}
		AppLog.d(TAG, "updatePdfList");
	}
	

	/**
	 * Starts a service to handle the download request.
	 * 
	 * @param cloudStorageType Which cloud the request is coming from
	 * @param request the dropbox download request object
	 * @param gdDownRequest the drive download request object
	 */
	protected void startDownloadService(int cloudStorageType, DropboxUploadDownloadRequest request,
			GDDownloadUploadRequest gdDownRequest) {
		// Both request extras are always set and one of them is null: Google Drive and OneDrive
		// clicks pass a null Dropbox request, and the Dropbox click passes a null drive request.
		Intent intent = new Intent(getActivity(), CloudFileDownloadService.class);
		intent.putExtra("CloudStorageType", cloudStorageType);
		intent.putExtra("DropboxDownload", request);
		intent.putExtra("GdDownloadRequest", gdDownRequest);
		// A fixed priority of 3 is sent for clicks from any list.
		intent.putExtra("priority", 3);
		// Tells the service whether the request came from the search results fragment.
		intent.putExtra("FromSearch", fromSearch());
		getActivity().startService(intent);
	}
	
	/**
	 * Overload used by Box clicks; the request goes under the CloudDownloadRequest key rather than
	 * the two keys set by the other overload.
	 */
	protected void startDownloadService(int cloudStorageType, GDDownloadUploadRequest request) {
		Intent intent = new Intent(getActivity(), CloudFileDownloadService.class);
		intent.putExtra("CloudStorageType", cloudStorageType);
		intent.putExtra("CloudDownloadRequest", request);
		intent.putExtra("priority", 3);
		intent.putExtra("FromSearch", fromSearch());
		getActivity().startService(intent);
	}
	
	/**
	 * Handles a click on a cloud file.
	 * 
	 * If the file is not downloaded yet, it is marked as downloading and the
	 * download service is started. If it is already downloaded, its state is
	 * registered and the listener is asked to open it; if the local file is
	 * missing, the file is marked as not downloaded again.
	 * 
	 * @param selectedFile the clicked file
	 * @return false if a Dropbox or Box download was requested, true otherwise
	 */
	protected boolean onCloudFileClicked(IAnnotateFile selectedFile) {
		// Dropbox
		if(selectedFile.getStorageType() == 3) {
			// Dropbox entries must be DropboxFile instances, since they are cast without a check.
			CloudFile cloudFile = (CloudFile) selectedFile;
			String path = ((DropboxFile)selectedFile).getCloudPath();
			String extension = path.substring(path.lastIndexOf(".")+1, path.length());
			
			// Only states 1 and 3 are handled; a file in state 2 falls through, and the method
			// returns true with no action.
			if(cloudFile.getDownloadState() == 1) {
				// Not downloaded. Need to download.
				if(!Utils.isNetworkAvailable(getActivity())) {
					// Network unavailable, show the info.
					Utils.displayShortToast(R.string.toast_no_network_connection, getActivity());
					return false;
				}
				// Otherwise, download the PDF
				DropboxUploadDownloadRequest request;
				// mark the current file.
				cloudFile.setDownloadState(2);
				adapter.notifyDataSetChanged();
				// add to download progress list.
				LinkedHashMap<String, IAnnotateFile> dropboxFileMap = Model.getInstance().getDropBoxFileMap();
				// The map is keyed by cloud path, so a second click on the same path replaces the
				// earlier entry rather than adding one.
				dropboxFileMap.put(path, selectedFile);
				
				CloudWrapper.getInstance(getActivity()).addDownloadProgressFile(((DropboxFile)selectedFile).getCloudPath(),
						((DropboxFile)selectedFile).getRemoteId());
				// OK to download this file
				request = new DropboxUploadDownloadRequest();
				request.setDropboxCloudPath(((DropboxFile)selectedFile).getCloudPath());
				request.setDropboxName(((DropboxFile)selectedFile).getDropboxName());
				request.setRemoteId(((DropboxFile)selectedFile).getRemoteId());
				
				// Uses the three-argument overload with a null drive request.
				startDownloadService(3, request, null);
				// The Dropbox branch returns false both here and when the network check fails.
				return false;
			}
			else if(cloudFile.getDownloadState() == 3){
				// Already downloaded. Simply open it.
				CloudFileState state = new CloudFileState();
				state.setCloudFilePath(((DropboxFile)selectedFile).getCloudPath());
				state.setCloudName(((DropboxFile)selectedFile).getDropboxName());
				state.setRemoteId(((DropboxFile)selectedFile).getRemoteId());
				// filePath is what gets registered with CloudWrapper, while pdfPath is the path
				// tested for existence; the two differ only for non-PDF files.
				String filePath = cloudFile.getFile().getAbsolutePath();
				String pdfPath = filePath;
				if (!selectedFile.getFileType().equals("PDF")) {
					pdfPath = getPDFFilePath((CloudFile)selectedFile);
				}
				state.setLocalFilePath(filePath);
				state.setFileSize(cloudFile.getFile().length());
				state.setCloudType(0);
				CloudWrapper.getInstance(getActivity()).addNewCloudFile(state, filePath);
				AppLog.d(TAG, "cloudFile.localPath: "+filePath);
				DropboxFile dropboxFile = (DropboxFile) cloudFile;
				// Strips the file name from the cloud path and prefixes the drive name: for
				// /Docs/a.pdf, lastIndexOf gives 5, the folder becomes /Docs/ and the relative
				// path is the drive name followed by /Docs/; a file at /a.pdf gives just /. The
				// cloud path must contain a slash, or substring(0, -1) throws.
				String pathWithoutFileName = dropboxFile.getCloudPath();
				int index = pathWithoutFileName.lastIndexOf("/");
				String str = pathWithoutFileName.substring(0,index);
				pathWithoutFileName = str + "/";
				dropboxFile.setRelativePath(dropboxFile.getDriveName()+pathWithoutFileName);
				File downloadFile = new File(pdfPath);
				// The file is opened only if the local copy exists; otherwise the entry is reset
				// to state 1, so the next click downloads it again.
				if(downloadFile.exists()) {
					if(downloadFileListener != null) {
						downloadFileListener.onDownloadFileClick(cloudFile);
					}
				}
				else {
					updatePdfList(1, (DropboxFile)selectedFile);

					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
				
			}
		}
		// Google Drive
		else if(selectedFile.getStorageType() == 4) {
			GDFile gdFile = (GDFile) selectedFile;
			AppLog.d(TAG, "fileState: "+((GDFile)selectedFile).getDownloadState());		
			 
			// Downloads when the state is 1, or when this is the search results fragment and the
			// file is not in the drive root, even if it is already in state 3; for example, a
			// search hit in a subfolder is fetched again on every tap.
			if(gdFile.getDownloadState() == 1 || 
					!(((GDFile)selectedFile).isInRoot() || !fromSearch())) {
				gdFile.setDownloadState(2);
				adapter.notifyDataSetChanged();
				// Add the drive file progress state
				IAGDWrapper.getInstance(getActivity()).addDownloadProgressFile(gdFile.getId(), gdFile.getRemoteId());			
				// Create the request
				GDDownloadUploadRequest request = new GDDownloadUploadRequest();
				request.setDriveName(gdFile.getDriveName());
				request.setRemoteId(gdFile.getRemoteId());
				// Built from the drive name and Model's current remote id.
				request.setRelativePath(Utils.buildCloudPath(gdFile.getDriveName(), 
						Model.getInstance().getRemoteId(), getActivity()));
				request.setFileId(gdFile.getId());
				request.setCloudFile(gdFile);
				// Start the download service
				startDownloadService(4, null, request);
			}
			else if(gdFile.getDownloadState() == 3){
				// Unlike the Dropbox, OneDrive and Box branches, the existence check here uses the
				// local path as is, with no .pdf suffix for other file types.
				CloudFileState state = new CloudFileState();
				String localPath = gdFile.getLocalPath();
				state.setLocalFilePath(localPath);
				state.setFileSize(gdFile.getFileSize());
				state.setDriveFileId(gdFile.getId());
				state.setCloudName(gdFile.getDriveName());
				state.setRemoteId(gdFile.getRemoteId());
				state.setCloudType(2);
				CloudWrapper.getInstance(getActivity()).addNewCloudFile(state, localPath);
				AppLog.d(TAG, "cloudFile.localPath: "+localPath);
				gdFile.setRelativePath(Utils.buildCloudPath(gdFile.getDriveName(), 
						Model.getInstance().getRemoteId(), getActivity()));
				File downloadFile = new File(localPath);
				AppLog.d(TAG, "downloadFile.exists: "+ downloadFile.exists());
				if(downloadFile.exists()) {
					if(downloadFileListener != null) {
						downloadFileListener.onDownloadFileClick(gdFile);
					}
				}
				else {
					updatePdfList(1, (GDFile)selectedFile);

					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		// OneDrive
		else if(selectedFile.getStorageType() == 6){
			OneDriveFile onedriveFile = (OneDriveFile) selectedFile;
			String name = onedriveFile.getName();
			String extension = name.substring(name.lastIndexOf(".")+1, name.length());
			// inRoot stays false when the parent id is null or empty, so such a file opened from
			// search is always downloaded.
			boolean inRoot = false;
			if (!TextUtils.isEmpty(onedriveFile.getParentId())) {
				inRoot = onedriveFile.getParentId().equals(onedriveFile.getRootId());
			}
			// Same rule as Google Drive: state 1, or a search result outside the root, triggers a
			// download.
			if(onedriveFile.getDownloadState() == 1 ||
					!(inRoot || !fromSearch())) {
				// Not downloaded. Need to download.
				GDDownloadUploadRequest request;
				// mark the current file.
				onedriveFile.setDownloadState(2);
				adapter.notifyDataSetChanged();
				// add to download progress list.
				
				OneDriveWrapper.getInstance(getActivity()).addDownloadProgressFile(onedriveFile.getId(),
						onedriveFile.getRemoteId());
				// OK to download this file
				request = new GDDownloadUploadRequest();
				request.setDriveName(onedriveFile.getDriveName());
				request.setRemoteId(onedriveFile.getRemoteId());
				request.setRelativePath(Utils.buildCloudPath(onedriveFile.getDriveName(), 
						Model.getInstance().getRemoteId(), getActivity()));
				request.setFileId(onedriveFile.getId());
				request.setCloudFile(onedriveFile);
				
				// Same three-argument overload as Google Drive, so the request travels under the
				// GdDownloadRequest key.
				startDownloadService(6, (DropboxUploadDownloadRequest)null, request);
			}
			else if(onedriveFile.getDownloadState() == 3){
				// Already downloaded. Simply open it.
				CloudFileState state = new CloudFileState();
				String filePath = onedriveFile.getLocalPath();
				// As with Dropbox, only a non-PDF file is checked under its local path with .pdf
				// appended.
				String pdfPath = filePath;
				if (!selectedFile.getFileType().equals("PDF")) {
					pdfPath = getPDFFilePath((CloudFile)selectedFile);
				}
				state.setLocalFilePath(filePath);
				state.setFileSize(onedriveFile.getSize());
				state.setDriveFileId(onedriveFile.getId());
				state.setCloudName(onedriveFile.getDriveName());
				state.setRemoteId(onedriveFile.getRemoteId());
				state.setCloudType(4);
				CloudWrapper.getInstance(getActivity()).addNewCloudFile(state, filePath);
				AppLog.d(TAG, "cloudFile.localPath: "+filePath);
				onedriveFile.setRelativePath(Utils.buildCloudPath(onedriveFile.getDriveName(), 
						Model.getInstance().getRemoteId(), getActivity()));
				File downloadFile = new File(pdfPath);
				if(downloadFile.exists()) {
					if(downloadFileListener != null) {
						downloadFileListener.onDownloadFileClick(onedriveFile);
					}
				}
				else {
					updatePdfList(1, (OneDriveFile)selectedFile);

					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
				
			}
		} else if (selectedFile.getStorageType() == 7) {
			// Box
			AppLog.i(TAG, "@@# on box file clicked");
			final BoxFileItem boxFileItem = (BoxFileItem)selectedFile;
			
			// Whether the network check fails or a download starts, state 1 returns false; state 2
			// leaves the method returning true.
			if(boxFileItem.getDownloadState() == 1) {
				if(!Utils.isNetworkAvailable(getActivity())) {
					// Network unavailable, show the info.
					Utils.displayShortToast(R.string.toast_no_network_connection, getActivity());
				}
				else{
					boxFileItem.setDownloadState(2);
					adapter.notifyDataSetChanged();
					CloudWrapper.getInstance(getActivity()).addDownloadProgressFile(boxFileItem.getId(),boxFileItem.getRemoteId());					
					GDDownloadUploadRequest request = new GDDownloadUploadRequest();
					request.setFileId(boxFileItem.getId());
					request.setRelativePath(Utils.buildCloudPath(boxFileItem.getDriveName(), 
					Model.getInstance().getRemoteId(), getActivity()));
					// The request's drive name is the Box name, while the relative path above is
					// built from getDriveName.
					request.setDriveName(boxFileItem.getBoxName());
					request.setRemoteId(boxFileItem.getRemoteId());
					
				    // Two-argument overload, so this request travels under the
				    // CloudDownloadRequest key.
				    startDownloadService(7, request);
				}
				return false;
			}else if(boxFileItem.getDownloadState() == 3){
				CloudFileState state = new CloudFileState();				
				state.setCloudName(boxFileItem.getBoxName());
				state.setRemoteId(boxFileItem.getRemoteId());
				String filePath = boxFileItem.getLocalPath();
				String pdfPath = filePath;
				if (!selectedFile.getFileType().equals("PDF")) {
					pdfPath = getPDFFilePath((CloudFile)selectedFile);
				}
				state.setLocalFilePath(filePath);
				state.setFileSize(boxFileItem.getSize());
				state.setCloudType(5);
				state.setFileId(boxFileItem.getId());
				CloudWrapper.getInstance(getActivity()).addNewCloudFile(state, filePath);
				AppLog.d(TAG, "cloudFile.localPath: "+filePath);
				AppLog.d(TAG, "Box Relative path: "+boxFileItem.getRelativePath());
				// From the search list the item's existing relative path is kept; elsewhere it is
				// rebuilt from the drive name and Model's remote id.
				if(!fromSearch()) {
					boxFileItem.setRelativePath(Utils.buildCloudPath(boxFileItem.getDriveName(), 
							Model.getInstance().getRemoteId(), getActivity()));
				}
				
				File downloadFile = new File(pdfPath);
				if(downloadFile.exists()) {
					if(downloadFileListener != null) {								
						downloadFileListener.onDownloadFileClick(boxFileItem);
					}
				}
				else {
					// Resets matching list entries to state 1 so the next click downloads the file
					// again.
					updatePdfList(1, selectedFile);					
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		// Reached after any Google Drive or OneDrive click, after opening or resetting a
		// downloaded Dropbox or Box file, for state 2 in those two branches, and for any storage
		// type not matched above.
		return true;
	}
	
	/**
	 * Simply add .pdf to the file path of a given CloudFile.
	 * @param selectedFile The selected cloudFile we need to add .pdf to its end
	 * @return The pdf path for the cloud file.
	 */
	private String getPDFFilePath(CloudFile selectedFile) {
		// Appends to the full local path and keeps any existing extension: /sdcard/a.docx becomes
		// /sdcard/a.docx.pdf.
		String filePath = selectedFile.getLocalPath();
		filePath = filePath + ".pdf";
		return filePath;
	}
	
	/**
	 * True only in the search results subclass; it sets the FromSearch extra and steers the Google
	 * Drive, OneDrive and Box branch choices.
	 */
	private boolean fromSearch(){
		return (this instanceof CloudFileSearchResultsFragment);
	}
	
	/**
	 * Implemented by the host activity to open a cloud file once its local copy is known to exist.
	 */
	public static interface DownloadFileListener {
		public void onDownloadFileClick(CloudFile selectedFile);
	}
}
