package com.rendavan.iannotate.model;

import java.io.File;
import java.util.ArrayList;

/**
 * A Google Drive file or folder as the Drive API lists it, with where it is kept on the device.
 */
public class GDFile extends CloudFile {

	private static final long serialVersionUID = 1L;

	private File file;
	private String fileType;
	private boolean selected;
	private int downloadState = DOWNLOAD_STATE_IN_CLOUD;
	private String localPath;
	private String relativePath;
	private String remoteId;
	private String driveName;
	private String downloadUrl;
	private String modifiedDate;
	private String parentId;
	private ArrayList<String> parentIds = new ArrayList<String>();
	private boolean inRoot;
	private boolean trashed;
	private boolean folder;
	private String fileExtension;
	private long fileSize;
	private boolean hidden;
	private String kind;
	private boolean restricted;
	private boolean starred;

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

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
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

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public boolean isStarred() {
		return starred;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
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
		return remoteId;
	}

	@Override
	public String getDriveName() {
		return driveName;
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
		return IAnnotateFile.STORAGE_TYPE_GDRIVE;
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

	public void addParentId(String parentId) {
		parentIds.add(parentId);
	}

	@Override
	public Long getSize() {
		return fileSize;
	}

}
