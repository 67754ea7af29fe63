/*
 * Maps a OneDrive Live API entry onto CloudFile, with every field filled in by setters. The remote
 * id has a fallback: remoteId when it was set, otherwise driveId. Times, counts and the comment
 * count are kept as unparsed strings. Size is a primitive, so getSize never returns null. The
 * storage type is always the OneDrive constant.
 */
package com.rendavan.iannotate.model;

/**
 * A OneDrive file or folder as the Live API lists it.
 */
public class OneDriveFile extends CloudFile {

	private static final long serialVersionUID = 1L;

	private String remoteId;
	private String driveId;
	private String driveName;
	private String rootId;
	private String parentId;
	private String parentPath;
	private String type;
	private long size;
	private String link;
	private String downloadLink;
	private String uploadLocation;
	private String description;
	/**
	 * count is stored as a String, so any caller that needs a number must parse it and handle null
	 * or non-numeric text.
	 */
	private String count;
	private String commentsCount;
	private boolean commentsEnabled;
	private boolean embeddable;
	private String createdTime;
	private String updatedTime;
	private String clientUpdatedTime;

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public void setDriveId(String driveId) {
		this.driveId = driveId;
	}

	public void setDriveName(String driveName) {
		this.driveName = driveName;
	}

	public String getRootId() {
		return rootId;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	public void setUploadLocation(String uploadLocation) {
		this.uploadLocation = uploadLocation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setCommentsCount(String commentsCount) {
		this.commentsCount = commentsCount;
	}

	public void setCommentsEnabled(boolean commentsEnabled) {
		this.commentsEnabled = commentsEnabled;
	}

	public void setEmbeddable(boolean embeddable) {
		this.embeddable = embeddable;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

	public void setClientUpdatedTime(String clientUpdatedTime) {
		this.clientUpdatedTime = clientUpdatedTime;
	}

	@Override
	public String getRemoteId() {
		// Only null triggers the fallback. With remoteId null and driveId "d1" this returns "d1".
		// With remoteId "r1" it returns "r1" and driveId is ignored. An empty remoteId is not
		// null, so it is returned as it is.
		return remoteId != null ? remoteId : driveId;
	}

	@Override
	public String getDriveName() {
		return driveName;
	}

	@Override
	public int getStorageType() {
		return IAnnotateFile.STORAGE_TYPE_ONE_DRIVE;
	}

	@Override
	public Long getSize() {
		// The primitive size is boxed on return, so an unset size reads as 0.
		return size;
	}

}
