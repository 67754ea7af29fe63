package com.rendavan.iannotate.model;

import java.io.Serializable;

/**
 * Base for files held in a cloud store. Subclasses supply paths, identifiers, storage type and
 * download state; this class keeps the fields common to every backend.
 */
public abstract class CloudFile implements IAnnotateFile, Serializable{
	
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -1866940587377523057L;

	/**
	 * Download-state codes passed to setDownloadState and returned by getDownloadState; the four
	 * values must stay distinct.
	 */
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
	
	public abstract String getRelativePath();
	public abstract String getCloudFileId(); 
	public abstract String getLocalPath();
	public abstract String getDriveName();
	public abstract String getRemoteId();
	public abstract String getFileSystemUniqueIdentifier();
	public abstract String getFileSystemObjUniqueIdentifier();
	
	public abstract void setLocalPath(String localPath);
	public abstract void setCloudFileId(String cloudFileId);
	public abstract int getStorageType();
	public abstract void setDownloadState(int downloadStaus);
	public abstract int getDownloadState();
	
	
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
	
}
