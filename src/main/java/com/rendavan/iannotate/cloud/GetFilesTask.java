/*
 * Fetches a cloud folder listing off the UI thread and hands it to a listener. The constructor
 * copies the context, listener and storage type out of the request. doInBackground picks a
 * provider wrapper by that type and always returns a non-null response tagged with the type.
 * onPostExecute passes that response to the listener, if one was given.
 */
package com.rendavan.iannotate.cloud;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.rendavan.iannotate.dto.LoadFilesRequest;
import com.rendavan.iannotate.dto.LoadFilesResponse;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.OnFileFetchCompleteListener;
import com.rendavan.iannotate.util.AppLog;

import java.util.ArrayList;

public class GetFilesTask extends AsyncTask<Void, Void, LoadFilesResponse> {

	private static final String TAG = GetFilesTask.class.getSimpleName();
	Context mContext;
	OnFileFetchCompleteListener onFileFetchCompleteListener;
	LoadFilesRequest loadFilesRequest;
	int storageType;
	private ArrayList<IAnnotateFile> pdfList = new ArrayList<IAnnotateFile>();

	public GetFilesTask(LoadFilesRequest loadFilesRequest) {
		this.loadFilesRequest = loadFilesRequest;
		this.mContext = loadFilesRequest.getContext();
		this.onFileFetchCompleteListener = loadFilesRequest.getOnFileFetchCompleteListener();
		this.storageType = loadFilesRequest.getStorageType();
		AppLog.d(TAG, "Storage Type" + storageType);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected LoadFilesResponse doInBackground(Void... params) {
		LoadFilesResponse loadFileResponse = null;
		// Storage types: 0 = Dropbox, 2 = Google Drive, 4 = OneDrive, 5 = Box
		if (this.storageType == 0) {

			// The Dropbox branch yields a bare file list rather than a response, so it lands in
			// pdfList and is wrapped below. mContext must be an Activity here, or the cast throws
			// ClassCastException.
			pdfList = CloudWrapper.getInstance((Activity) mContext).getAllFiles(
					loadFilesRequest.getCurrentCloudPath(),
					(Activity) mContext);

		} else {

			if (storageType == 2) {

				loadFileResponse = IAGDWrapper.getInstance(mContext).getFilesInFolder(loadFilesRequest.getRemoteId(),
						loadFilesRequest.getFolderId(), loadFilesRequest.getGdUrl());

			} else if (storageType == 4) {

				loadFileResponse = OneDriveWrapper.getInstance(((Activity) mContext)).getFilesAndFolders(
						loadFilesRequest.getCurrOneDrivePath(), loadFilesRequest.getRemoteId(), mContext,
						loadFilesRequest.getLimit(), loadFilesRequest.getOffset());
			}else if (storageType == 5){
				
				loadFileResponse = BoxWrapper.getInstance(mContext).fetchFilesInFolder(loadFilesRequest.getRemoteId(),loadFilesRequest.getFolderId(),
						loadFilesRequest.getOffset(),loadFilesRequest.getLimit());
		}
		}

		// Reached for Dropbox, for any type not handled above, and when a wrapper returns null.
		// The last two cases get the still-empty pdfList, so the listener receives an empty list
		// instead of a null response.
		if (loadFileResponse == null) {
			loadFileResponse = new LoadFilesResponse(null);
			loadFileResponse.setFileList(pdfList);

		}
		loadFileResponse.setCloudType(storageType);
		return loadFileResponse;
	}

	@Override
	protected void onPostExecute(LoadFilesResponse result) {
		// Runs on the UI thread after doInBackground; with no listener the result is simply
		// dropped.
		if (onFileFetchCompleteListener != null) {
			onFileFetchCompleteListener.onFileFetchingComplete(result);
		}

	}

}
