package com.rendavan.iannotate.model;

import java.io.File;

/**
 * A Dropbox file or folder; its cloud id is its Dropbox path.
 */
public class DropboxFile extends CloudFile {

	private static final long serialVersionUID = 1L;

	private File file;
	private String fileType;
	private boolean selected;
	private int downloadState = DOWNLOAD_STATE_IN_CLOUD;
	private String localPath;
	private String relativePath;
	private String cloudPath;
	private String dropboxId;
	private String dropboxName;
	private boolean folder;
	private long size;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public String getCloudPath() {
		return cloudPath;
	}

	public void setCloudPath(String cloudPath) {
		this.cloudPath = cloudPath;
	}

	public String getDropboxId() {
		return dropboxId;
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

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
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
	public String getFileSystemUniqueIdentifier() {
		return getRemoteId() + ":" + getCloudFileId();
	}

	@Override
	public String getFileSystemObjUniqueIdentifier() {
		return getStorageType() + ":" + getRemoteId() + ":" + getCloudFileId();
	}

	@Override
	public int getStorageType() {
		return IAnnotateFile.STORAGE_TYPE_DROPBOX;
	}

	@Override
	public int getPageCount() {
		return 0;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public Long getSize() {
		return size;
	}

}
