/*
 * Searches the remotes of a CloudSearchRequest on a background thread, one cloud service after
 * another, and hands each service's result to the listener as it arrives. doInBackground maps each
 * Remote to a numeric cloud type through getCloudType, which also writes preferences and Dropbox
 * setup before that remote's search call runs. Each per-remote response is published through
 * onProgressUpdate with searchCompleted false. The last one is also returned and delivered again
 * by onPostExecute with searchCompleted true. Both UI-thread callbacks recheck the network and
 * send an error response instead when it is gone.
 */
package com.rendavan.iannotate.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.rendavan.iannotate.dto.CloudSearchRequest;
import com.rendavan.iannotate.dto.ErrorMessage;
import com.rendavan.iannotate.dto.LoadFilesResponse;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.Utils;
import com.dropbox.client2.DropboxAPI;
import com.dorvidex.android.library.whistle.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchFileTask extends AsyncTask<Void, BaseResponse, BaseResponse> {

	private static final String TAG = SearchFileTask.class.getSimpleName();
	private Context context;
	public CloudSearchRequest cloudSearchRequest;
	private CloudWrapper.OnCloudFileSearchListener cloudFileSearchListener;

	public SearchFileTask(Context context, CloudSearchRequest cloudSearchRequest,
			CloudWrapper.OnCloudFileSearchListener cloudFileSearchListener) {

		this.context = context;
		this.cloudSearchRequest = cloudSearchRequest;
		this.cloudFileSearchListener = cloudFileSearchListener;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected BaseResponse doInBackground(Void... params) {

		// When the remote list is empty the loop never runs, so null is returned and onPostExecute
		// passes null to the listener if the network is still up.
		BaseResponse response = null;
		// Check if network connection present
		if (Utils.isNetworkAvailable(context)) {

			ArrayList<Remote> remotes = cloudSearchRequest.getRemoteConnectionList();
			AppLog.d(TAG, "remotes.size: " + remotes.size());
			for (Remote remote : remotes) {
				// Cancellation is checked before each remote's search and again before publishing,
				// so a search that finishes after cancel is never delivered.
				if (isCancelled()) {
					break;
				}

				String remoteId = remote.getRemoteId();
				// Reset for each remote so that a type matching no branch (cloudType -1) does not
				// reuse the previous remote's result.
				response = null;
				// Must run before the search branches: for Dropbox it sets the wrapper's remote id
				// and re-initialises it, and for OneDrive and Box it stores the current remote id
				// in preferences first.
				int cloudType = getCloudType(remote);

				AppLog.d(TAG, "cloudType: " + cloudType);

				// 0: Dropbox, 2: Google Drive, 4: OneDrive, 5: Box
				if (cloudType == 0) {
					String path = "/";

					List<DropboxAPI.Entry> entries = IADropboxWrapper.getInstance(context).search(path,
							cloudSearchRequest.getSearchText());
					ArrayList<IAnnotateFile> fileList = CloudWrapper.getInstance(context)
							.getSearchFileList(entries);
					AppLog.e(TAG, "fileList: " + fileList);

					// Remove unsupported file types
					fileList = CloudWrapper.getInstance(context).filterFiles(fileList, context);

					response = new LoadFilesResponse(cloudSearchRequest);
					((LoadFilesResponse) response).setFileList(fileList);

				} else if (cloudType == 2) {

					String query = GDUtils.getNameSearchUrl(cloudSearchRequest.getSearchText());
					response = IAGDWrapper.getInstance(context).getFilesInFolder(remoteId, null,
							query);

				} else if (cloudType == 4) {
					response = OneDriveWrapper.getInstance(context).search(remoteId, context,
							cloudSearchRequest.getSearchText());

				} else if (cloudType == 5) {

					response = BoxWrapper.getInstance(context).search(remoteId,
							cloudSearchRequest.getSearchText());

				}

				// A null from a wrapper, or an unmatched type, still yields a LoadFilesResponse
				// without a file list, so the listener gets one callback per remote.
				if (response == null) {
					response = new LoadFilesResponse(cloudSearchRequest);
				}

				if (response instanceof LoadFilesResponse) {
					((LoadFilesResponse) response).setCloudType(cloudType);
				}

				if (isCancelled()) {
					break;
				}

				publishProgress(response);
			}

		} else {

			// Offline: no remote is searched and a single ErrorMessage with code 100 is returned.
			response = new ErrorMessage(cloudSearchRequest);
			response.setResponseCode(100);

		}

		return response;
	}

	@Override
	protected void onProgressUpdate(BaseResponse... values) {
		super.onProgressUpdate(values);

		BaseResponse response = values[0];
		if (response instanceof LoadFilesResponse) {
			((LoadFilesResponse) response).setSearchCompleted(false);
		}

		// If connectivity dropped after the search, the listener gets a fresh ErrorMessage with
		// error code 100 in place of the result.
		if (!Utils.isNetworkAvailable(context)) {
			response = new ErrorMessage(null);
			((ErrorMessage) response).setErrorCode(100);
		}

		if (cloudFileSearchListener != null) {
			cloudFileSearchListener.onSearchCompleted(response);
		}

	}

	@Override
	protected void onPostExecute(BaseResponse response) {
		super.onPostExecute(response);

		if (response instanceof LoadFilesResponse) {
			((LoadFilesResponse) response).setSearchCompleted(true);
		}

		if (!Utils.isNetworkAvailable(context)) {
			response = new ErrorMessage(null);
			((ErrorMessage) response).setErrorCode(100);
		}

		if (cloudFileSearchListener != null) {
			cloudFileSearchListener.onSearchCompleted(response);
		}

	}

	/**
	 * Maps service type strings to the numbers used in doInBackground: "dropbox" 0, "gdrive" 2,
	 * "skydrive" 4, "box" 5, anything else -1. The service type must be non-null, since equals is
	 * called on it.
	 */
	private int getCloudType(Remote remote) {
		int cloudType = -1;
		String cloudServiceType = remote.getServiceType();
		String cloudServiceName = remote.getName();

		if (cloudServiceType.equals("dropbox")) {
			AppLog.d(TAG, "DROPBOX");
			cloudType = 0;

			IADropboxWrapper.getInstance(context).setRemoteId(remote.getRemoteId());

			AppPreferences.getInstance(context).putString("current_dropbox_id", remote.getRemoteId());
			IADropboxWrapper.getInstance(context).init(context);

		} else if (cloudServiceType.equals("gdrive")) {
			AppLog.d(TAG, "GOOGLE_DRIVE");
			cloudType = 2;

		} else if (cloudServiceType.equals("skydrive")) {
			AppLog.d(TAG, "ONE_DRIVE");
			AppPreferences.getInstance(context).putString("current_onedrive_id", remote.getRemoteId());
			cloudType = 4;

		} else if (cloudServiceType.equals("box")) {
			AppLog.d(TAG, "BOX");
			cloudType = 5;

			context.getSharedPreferences("Box_Login_Preferences", Context.MODE_PRIVATE).edit()
					.putString("ConnectionName", cloudServiceName).commit();
			
			AppPreferences.getInstance(context).putString("current_box_id", remote.getRemoteId());

		}
		return cloudType;
	}

}
