package com.rendavan.iannotate.model;

import java.io.File;

/**
 * A Box file or folder as the Box API lists it.
 */
public class BoxFileItem extends CloudFile {

	private static final long serialVersionUID = 1L;

	private File file;
	private String fileType;
	private boolean selected;
	private int downloadState = DOWNLOAD_STATE_IN_CLOUD;
	private String localPath;
	private String relativePath;
	private String parentId;
	private String parentName;
	private String boxId;
	private String boxName;
	private String eTag;
	private String itemStatus;
	private boolean folder;
	private Long fileSize;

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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getBoxId() {
		return boxId;
	}

	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}

	public String getBoxName() {
		return boxName;
	}

	public void setBoxName(String boxName) {
		this.boxName = boxName;
	}

	public String geteTag() {
		return eTag;
	}

	public void seteTag(String eTag) {
		this.eTag = eTag;
	}

	public String getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setIsFolder(boolean folder) {
		this.folder = folder;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public String getCloudFileId() {
		return getId();
	}

	@Override
	public void setCloudFileId(String cloudFileId) {
		setId(cloudFileId);
	}

	@Override
	public String getRemoteId() {
		return boxId;
	}

	@Override
	public String getDriveName() {
		return boxName;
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
		return IAnnotateFile.STORAGE_TYPE_BOX;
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
		return fileSize;
	}

}
