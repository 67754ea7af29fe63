/*
 * Maps a Dropbox entry onto CloudFile. The cloud file id and the Dropbox path are one field, while
 * the remote id is the separate Dropbox id.
 */
package com.rendavan.iannotate.model;

/**
 * A Dropbox file or folder; its cloud id is its Dropbox path.
 */
public class DropboxFile extends CloudFile {

	private static final long serialVersionUID = 1L;

	private String cloudPath;
	private String dropboxId;
	private String dropboxName;
	private long size;

	public String getCloudPath() {
		return cloudPath;
	}

	public void setCloudPath(String cloudPath) {
		this.cloudPath = cloudPath;
	}

	public void setDropboxId(String dropboxId) {
		this.dropboxId = dropboxId;
	}

	public String getDropboxName() {
		return dropboxName;
	}

	public void setDropboxName(String dropboxName) {
		this.dropboxName = dropboxName;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public String getCloudFileId() {
		return cloudPath;
	}

	@Override
	public void setCloudFileId(String cloudFileId) {
		// Setting the cloud file id overwrites cloudPath, so getCloudPath and getCloudFileId
		// always return the same value.
		this.cloudPath = cloudFileId;
	}

	@Override
	public String getRemoteId() {
		return dropboxId;
	}

	@Override
	public String getDriveName() {
		return dropboxName;
	}

	@Override
	public int getStorageType() {
		return IAnnotateFile.STORAGE_TYPE_DROPBOX;
	}

	@Override
	public Long getSize() {
		// The primitive size is boxed here, so getSize never returns null; it is 0 until setSize
		// runs.
		return size;
	}

}
