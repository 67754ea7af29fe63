package com.rendavan.iannotate.cloud;

import android.content.Context;

import com.rendavan.iannotate.dto.FileListResponse;
import com.rendavan.iannotate.dto.LoadFilesResponse;

/**
 * Box listing and search for the file browsers that take a LoadFilesResponse. The requests are
 * BoxWebService's; this only hands its results over in that form.
 */
public final class BoxWrapper {

	private static BoxWrapper instance;

	private final BoxWebService webService;

	private BoxWrapper(Context context) {
		webService = BoxWebService.getInstance(context);
	}

	public static synchronized BoxWrapper getInstance(Context context) {
		if (instance == null) {
			instance = new BoxWrapper(context);
		}
		// BoxWebService keeps the latest context itself.
		BoxWebService.getInstance(context);
		return instance;
	}

	public LoadFilesResponse fetchFilesInFolder(String remoteId, String folderId, int offset, int limit) {
		return toLoadFilesResponse(webService.listFolderItems(remoteId, folderId, offset, limit));
	}

	public LoadFilesResponse search(String remoteId, String query) {
		return toLoadFilesResponse(webService.searchFiles(remoteId, query));
	}

	/**
	 * FileListResponse keeps Box's total in page and the items it skipped in total.
	 */
	static LoadFilesResponse toLoadFilesResponse(FileListResponse list) {
		if (list == null) {
			return null;
		}
		LoadFilesResponse response = new LoadFilesResponse(null);
		response.setFileList(list.files);
		response.setNextPageLink(list.name);
		response.setTotal(list.page);
		response.setUnsupportedFileCount(list.total);
		return response;
	}
}
