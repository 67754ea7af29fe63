package com.rendavan.iannotate.cloud;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.rendavan.iannotate.dto.FileListResponse;
import com.rendavan.iannotate.dto.LoadFilesResponse;
import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * OneDrive listing and search for the file browsers that take a LoadFilesResponse, over
 * OneDriveClient's requests and OneDriveApi's parser. A 401 is answered by one token refresh and
 * one retry, as FileListTask does.
 */
public final class OneDriveWrapper {

	private static OneDriveWrapper instance;

	private final OneDriveClient client;

	private OneDriveWrapper(Context context) {
		client = OneDriveClient.getInstance(context);
	}

	public static synchronized OneDriveWrapper getInstance(Context context) {
		if (instance == null) {
			instance = new OneDriveWrapper(context);
		}
		return instance;
	}

	/**
	 * Marks the file as downloading (state 2) under the key OneDriveClient reads when it lists a
	 * folder.
	 */
	public void addDownloadProgressFile(String fileId, String remoteId) {
		client.downloadStates.put(fileId + " - " + remoteId, 2);
	}

	/**
	 * path is the folder id; limit is the page size. offset is not used: Graph pages by the next
	 * link it returns.
	 */
	public LoadFilesResponse getFilesAndFolders(String path, String remoteId, Context context, int limit, int offset) {
		return fetch(OneDriveApi.getChildrenUrl(path, limit), remoteId, context);
	}

	public LoadFilesResponse search(String remoteId, Context context, String query) {
		String url = System.getProperty("iannotate.graph.url", "https://graph.microsoft.com")
				+ "/v1.0/me/drive/root/search(q='" + Uri.encode(query == null ? "" : query.replace("'", "''")) + "')";
		return fetch(url, remoteId, context);
	}

	private LoadFilesResponse fetch(String url, String remoteId, Context context) {
		if (DriveApi.getAuthHeaders(context, remoteId) == null) {
			client.refreshAccessToken(remoteId);
		}
		String result = client.get(url, DriveApi.getAuthHeaders(context, remoteId));
		if (!TextUtils.isEmpty(result) && result.equals("401")) {
			client.refreshAccessToken(remoteId);
			result = client.get(url, DriveApi.getAuthHeaders(context, remoteId));
		}
		FileListResponse list = OneDriveApi.parseFileList(result, remoteId, IAnnotateUtils.getRemoteNameById(context, remoteId));
		if (list == null) {
			return null;
		}
		client.markDownloadStates(list.files, context);
		LoadFilesResponse response = new LoadFilesResponse(null);
		response.setFileList(list.files);
		response.setNextPageLink(list.name);
		return response;
	}
}
