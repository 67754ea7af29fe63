/*
 * Carries three strings for one Dropbox transfer (a Dropbox name, a remote id and a cloud path) as
 * a serializable bean with plain accessors and no checks.
 */
package com.rendavan.iannotate.model;

import java.io.Serializable;

public class DropboxUploadDownloadRequest implements Serializable{
	
	/**
	 * Changing this value breaks reading of already serialized requests.
	 */
	private static final long serialVersionUID = 6065706800967972272L;
	
	private String dropboxName;
	private String remoteId;
	private String dropboxCloudPath;
	public String getDropboxCloudPath() {
		return dropboxCloudPath;
	}

	public String getDropboxName() {
		return dropboxName;
	}

	public String getRemoteId() {
		return remoteId;
	}
	
	public void setDropboxCloudPath(String dropboxCloudPath) {
		this.dropboxCloudPath = dropboxCloudPath;
	}

	public void setDropboxName(String dropboxName) {
		this.dropboxName = dropboxName;
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

}
