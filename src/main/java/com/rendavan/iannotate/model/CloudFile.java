/*
 * Forms the abstract base for files stored in a remote drive. It keeps the name, ids, local copy
 * and download status in plain fields, while subclasses supply the drive name, remote id, storage
 * type and the size required by IAnnotateFile. The two identifier methods build keys from those
 * abstract values plus getCloudFileId, so a subclass that overrides any of them changes the keys.
 * Because the class is Serializable, every non-transient field travels with it.
 */
package com.rendavan.iannotate.model;

import java.io.File;
import java.io.Serializable;

public abstract class CloudFile implements IAnnotateFile, Serializable{
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -1866940587377523057L;

	public static final int DOWNLOAD_STATE_IN_CLOUD = 1;
	public static final int DOWNLOAD_STATE_IN_PROGRESS  = 2;
	public static final int DOWNLOAD_STATE_IN_LOCAL  = 3;
	public static final int STATE_ADDING_DOCUMENT  = 4;
	
	protected String mimeType;
	private int sessionId;
	private boolean isErrorOccured;
	
	private String emailAddress;
	private String id;
	private String name;
	private File file;
	private String fileType;
	private boolean selected;
	/**
	 * New instances start in the in-cloud state until setDownloadState moves them on.
	 */
	private int downloadState = DOWNLOAD_STATE_IN_CLOUD;
	private String localPath;
	private String relativePath;
	private boolean folder;
	
	public abstract String getDriveName();
	public abstract String getRemoteId();
	public abstract int getStorageType();

	/** The file's id in its cloud; a backend that names files otherwise overrides both. */
	public String getCloudFileId() {
		return getId();
	}

	public void setCloudFileId(String cloudFileId) {
		setId(cloudFileId);
	}

	/**
	 * Joins the remote id and the cloud file id with a colon: remote id "acct" and id "42" yield
	 * "acct:42", and a null part appears as the text null.
	 */
	public String getFileSystemUniqueIdentifier() {
		return getRemoteId() + ":" + getCloudFileId();
	}

	public String getFileSystemObjUniqueIdentifier() {
		// Prefixes the storage type to the same pair, so type 3 gives "3:acct:42" and equal ids
		// under different storage types stay distinct.
		return getStorageType() + ":" + getRemoteId() + ":" + getCloudFileId();
	}
	
	
	/**
	 * Defaults to 0; a subclass that knows the page count overrides it.
	 */
	public int getPageCount() {
		return 0;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getEmailAddress() {
		return emailAddress;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getSessionId() {
		return sessionId;
	}
	
	public boolean isErrorOccured() {
		return isErrorOccured;
	}
	
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	
	public void setErrorOccured(boolean isErrorOccured) {
		this.isErrorOccured = isErrorOccured;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
	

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

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}
}
