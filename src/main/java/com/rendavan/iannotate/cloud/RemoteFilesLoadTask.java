/*
 * Searches each remote account listed in the request for files matching the request name, on a
 * background thread, and reports one response per account. For each `Remote`, the service type
 * picks a provider, stores that account's id or name in shared preferences, and runs that
 * provider's search. Each result goes out through `publishProgress` with `isShared` false. The
 * last account's result is delivered again through `onPostExecute` with `isShared` true. Both
 * callbacks swap the response for an error code 100 `ErrorMessage` if the device is offline at
 * delivery time.
 */
package com.rendavan.iannotate.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.rendavan.iannotate.dto.ErrorMessage;
import com.rendavan.iannotate.dto.FileListResponse;
import com.rendavan.iannotate.dto.FolderRequest;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.model.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class RemoteFilesLoadTask extends AsyncTask<Object, Object, Object> {
	private static final String TAG = RemoteFilesLoadTask.class.getSimpleName();
	private OnResultListener listener;
	private Context context;
	/**
	 * Shadowed inside `doInBackground` by its varargs parameter, which is why that method reads it
	 * through `this.params`.
	 */
	public FolderRequest params;

	public RemoteFilesLoadTask(Context context, FolderRequest params, OnResultListener listener){
		this.context = context;
		this.params = params;
		this.listener = listener;

	}
	
	
	@Override
	protected Object doInBackground(Object... params) {
		// Overwritten for each remote, so after the loop it holds the last account's response,
		// which becomes the task result.
		BaseResponse response = null;
		if(IAnnotateUtils.isNetworkConnected(context)){
			ArrayList<Remote> remotes = this.params.files;
			new StringBuilder("remotes.size: ").append(remotes.size());
			DebugLog.logStep();
			for(Remote remote: remotes){
				if(!isCancelled()){
					String remoteID = remote.getRemoteId();
					String type = remote.getServiceType();
					String remoteName = remote.getName();
					// Branch selector taken from the service type and copied into the response's
					// `count`; it stays -1 for an unrecognised type.
					int count = -1;
					if (type.equals("dropbox")){
						DebugLog.logStep();
						// The prefs name must be set before `initSession` so that the session is
						// built from this account's stored credentials.
						DropboxManager.getInstance(context).setPrefsName(remote.getRemoteId());
						AppPreferences.getInstance(context).putString("current_dropbox_id", remote.getRemoteId());
						DropboxManager.getInstance(context).initSession(context);
						count = 0;
					}else if(type.equals("gdrive")){
						DebugLog.logStep();
						count = 2;
					}else if(type.equals("skydrive")){
						DebugLog.logStep();
						AppPreferences.getInstance(context).putString("current_onedrive_id", remote.getRemoteId());
						count = 4;
					}else if(type.equals("box")){
						DebugLog.logStep();
						// `commit` writes synchronously, so the connection name is stored before
						// the Box search below runs.
						context.getSharedPreferences("Box_Login_Preferences", Context.MODE_PRIVATE).edit().putString("ConnectionName", remoteName).commit();
						AppPreferences.getInstance(context).putString("current_box_id", remote.getRemoteId());
						count = 5;
					}
					DebugLog.logStep();
					// Reset so that a previous remote's response is never reused for this one.
					response = null;
					if (count == 0 ){
						List revFiles = DropboxManager.getInstance(context).listRevisions("/", this.params.name);
						ArrayList fileList = CloudManager.getInstance(context).toDropboxFilesNoFolders(revFiles);
						new StringBuilder("fileList: ").append(fileList);
						DebugLog.logStart();
						fileList = CloudManager.getInstance(context).filterSupportedFiles(fileList, context);
						response =  new FileListResponse(this.params);
						((FileListResponse)response).files = fileList;
					}else if(count == 2){
		    			String query = DriveApi.getSearchUrl(this.params.name);
		    			response =  DriveClient.getInstance(context).listCloudFiles(remoteID, null, query);
					}else if (count == 5){
						response = BoxWebService.getInstance(context).searchFiles(remoteID,this.params.name);
					}
					// Covers counts -1 and 4, which have no search branch, and any provider call
					// that returned null, so listeners always get an empty `FileListResponse`
					// rather than null.
					if(response == null){
						response =  new FileListResponse(this.params);
					}
					if(response instanceof FileListResponse){
						((FileListResponse)response).count = count;
					}
					// If cancelled after the fetch, the response is returned instead of published.
					// AsyncTask then calls `onCancelled` in place of `onPostExecute`.
					if(!isCancelled()){
					publishProgress(new BaseResponse[]{response});
					}else{
						return response;
					}
				}else{
					break;
				}
				
			}
		}else{
			// Offline at start: no remote is queried, and only `onPostExecute` reports error code
			// 100.
			response = new ErrorMessage(this.params);
			((ErrorMessage) response).setErrorCode(100);
		}					
		// With an empty `files` list this is null, so the listener receives null unless the device
		// is offline.
		return response;
	}
	@Override
	protected void onPostExecute(Object result) {
		BaseResponse serverResponse = (BaseResponse)result;
		super.onPostExecute(serverResponse);
		if(serverResponse instanceof FileListResponse){
			((FileListResponse)serverResponse).isShared = true;
		}
		if(!IAnnotateUtils.isNetworkConnected(context)){
			serverResponse = new ErrorMessage(null);
			((ErrorMessage)serverResponse).setErrorCode(100);
		}
		if(listener!=null){
			listener.onResult(serverResponse);
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		// This cast succeeds because `publishProgress` was given a `BaseResponse[]`, which varargs
		// passes through unchanged as `values`.
		BaseResponse[] responses = (BaseResponse[])values;
		super.onProgressUpdate(responses);
		BaseResponse serverResponse = responses[0];
		if(serverResponse instanceof FileListResponse){
			((FileListResponse)serverResponse).isShared = false;
		}
		if(!IAnnotateUtils.isNetworkConnected(context)){
			serverResponse = new ErrorMessage(null);
			((ErrorMessage)serverResponse).setErrorCode(100);
		}
		if(listener!=null){
			listener.onResult(serverResponse);
		}
	}

}
