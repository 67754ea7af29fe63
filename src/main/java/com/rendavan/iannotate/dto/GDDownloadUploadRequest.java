package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.CloudFile;

import java.io.Serializable;

/**
 * Holds the identifiers needed to download or upload one file. It is Serializable, so every field,
 * including cloudFile, is written with it.
 */
public class GDDownloadUploadRequest implements Serializable {

	/**
	 * Fixed so stored instances stay readable after this class changes. Changing it makes
	 * deserializing older instances fail.
	 */
	private static final long serialVersionUID = 4772672987088530686L;

	private String fileId;
	private String relativePath;
	private String remoteId;
	private String driveName;

	/**
	 * A non-null CloudFile must itself be Serializable, or serializing this request throws
	 * NotSerializableException.
	 */
	private CloudFile cloudFile;
	/**
	 * @return the cloudFile
	 */
	
	public CloudFile getCloudFile() {
		return cloudFile;
	}

	/**
	 * @return the driveName
	 */
	public String getDriveName() {
		return driveName;
	}

	/**
	 * The id of the file.
	 * 
	 * @return
	 */
	public String getFileId() {
		return fileId;	}

	/**
	 * if it resides inside a folder get the relative path.
	 * 
	 * @return
	 */
	public String getRelativePath() {
		return relativePath;
	}

	/**
	 * The remote id if it is part of remote.
	 * 
	 * @return
	 */
	public String getRemoteId() {
		return remoteId;
	}

	/**
	 * @param cloudFile
	 *            the cloudFile to set
	 */
	public void setCloudFile(CloudFile cloudFile) {
		this.cloudFile = cloudFile;
	}

	/**
	 * @param driveName
	 *            the driveName to set
	 */
	public void setDriveName(String driveName) {
		this.driveName = driveName;
	}

	/**
	 * @param fileId
	 *            the fileId to set
	 */
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * @param relativePath
	 *            the relativePath to set
	 */
	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	/**
	 * @param remoteId
	 *            the remoteId to set
	 */
	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

}
