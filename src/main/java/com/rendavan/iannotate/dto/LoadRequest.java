package com.rendavan.iannotate.dto;

import android.content.Context;

import com.rendavan.iannotate.model.ResultListener;

/**
 * What FileListTask lists: the cloud (cloudType 0 Dropbox, 2 Google Drive, 4 OneDrive, 5 Box),
 * the remote, the folder (a Dropbox path or a folder id) and the page to fetch, plus who gets the
 * result.
 */
public class LoadRequest {
	public Context context;
	public ResultListener resultListener;
	public int cloudType;
	public String label;
	public String remoteId;
	public String path;
	public String folderId;
	public String pageToken;
	public String nextLink;
	public int offset;
	public int limit;
}
