/*
 * Maps a Drive listing entry onto CloudFile, with the remote id, drive name and size set by
 * callers. The storage type is always Google Drive. Parents are kept two ways: a single parentId
 * set directly, and a list that grows through addParentId. Dates and extensions stay as the
 * strings the listing gave.
 */
package com.rendavan.iannotate.model;

import java.util.ArrayList;

/**
 * A Google Drive file or folder as the Drive API lists it, with where it is kept on the device.
 */
public class GDFile extends CloudFile {

	private static final long serialVersionUID = 1L;

	private String remoteId;
	private String driveName;
	private String downloadUrl;
	private String modifiedDate;
	private String parentId;
	/**
	 * The list starts empty, so getParentIds never returns null. The getter hands out this same
	 * list, so changes a caller makes to it change this object.
	 */
	private ArrayList<String> parentIds = new ArrayList<String>();
	private boolean inRoot;
	private boolean trashed;
	private String fileExtension;
	private long fileSize;
	private boolean hidden;
	private String kind;
	private boolean restricted;
	private boolean starred;

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public void setDriveName(String driveName) {
		this.driveName = driveName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public ArrayList<String> getParentIds() {
		return parentIds;
	}

	public boolean isInRoot() {
		return inRoot;
	}

	public void setInRoot(boolean inRoot) {
		this.inRoot = inRoot;
	}

	public boolean isTrashed() {
		return trashed;
	}

	public void setTrashed(boolean trashed) {
		this.trashed = trashed;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	@Override
	public String getRemoteId() {
		return remoteId;
	}

	@Override
	public String getDriveName() {
		return driveName;
	}

	@Override
	public int getStorageType() {
		return IAnnotateFile.STORAGE_TYPE_GDRIVE;
	}

	public void addParentId(String parentId) {
		// Ids are appended with no duplicate check: adding "a" twice leaves the list as ["a",
		// "a"].
		parentIds.add(parentId);
	}

	@Override
	public Long getSize() {
		// This returns the same value as getFileSize, boxed; it is 0, never null, until
		// setFileSize runs.
		return fileSize;
	}

}
