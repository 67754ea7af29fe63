/*
 * Holds, as a serializable bean, what is recorded about one cloud-backed file. This covers its
 * local and cloud paths, ids, a remote id, a cloud name and type, a file name and size, and a
 * timeClosedOn value. It also has separate fields for each service's own identifiers, such as Box
 * tags and parents, Drive parents and modification data, and a OneDrive parent. Every field is set
 * and read through plain accessors with no checks, so unset strings and lists stay null and unset
 * numbers stay 0.
 */
package com.rendavan.iannotate.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CloudFileState implements Serializable{

	/**
	 * Changing this value makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = -8815080988773994420L;
	private String localFilePath;
	private String fileId;
	private String cloudFilePath;
	private String driveFileId;
	private String remoteId;
	private String boxETag;
	private String boxFileParentId;
	/**
	 * A plain int with no range check; any value is stored as given.
	 */
	private int cloudType;
	private String cloudName;
	/**
	 * The field keeps the list the caller passed in, and the getter returns that same list, so
	 * changes made through either side are shared.
	 */
	private ArrayList driveParentIds;
	private String driveModifiedData;
	private String iaContentType;
	private String oneDriveParentId;
	private String iaFileId;
	private String iaChangeKey;
	private String fileName;
	/**
	 * A long with no unit fixed by this class; callers decide what time scale it holds.
	 */
	private long timeClosedOn;
	/**
	 * Exposed as getFileSize and setFileSize despite the lower-case field name.
	 */
	private long filesize;
	
	public String getBoxETag() {
		return boxETag;
	}
	
	public String getBoxFileParentId() {
		return boxFileParentId;
	}
	
	public String getCloudFilePath() {
		return cloudFilePath;
	}
	
	public String getCloudName() {
		return cloudName;
	}
	
	public int getCloudType() {
		return cloudType;
	}
	
	public String getDriveFileId() {
		return driveFileId;
	}
	
	public String getDriveModifiedData() {
		return driveModifiedData;
	}
	
	public ArrayList getDriveParentIds() {
		return driveParentIds;
	}
	
	public String getFileId() {
		return fileId;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public long getFileSize() {
		return filesize;
	}
	
	public String getIaChangeKey() {
		return iaChangeKey;
	}
	
	public String getIaContentType() {
		return iaContentType;
	}
	
	public String getIaFileId() {
		return iaFileId;
	}
	
	public String getLocalFilePath() {
		return localFilePath;
	}
	
	public String getOneDriveParentId() {
		return oneDriveParentId;
	}
	
	public String getRemoteId() {
		return remoteId;
	}
	
	public long getTimeClosedOn() {
		return timeClosedOn;
	}
	
	public void setBoxETag(String boxETag) {
		this.boxETag = boxETag;
	}
	
	public void setBoxFileParentId(String boxFileParentId) {
		this.boxFileParentId = boxFileParentId;
	}
	
	public void setCloudFilePath(String cloudFilePath) {
		this.cloudFilePath = cloudFilePath;
	}
	
	public void setCloudName(String cloudName) {
		this.cloudName = cloudName;
	}
	
	public void setCloudType(int cloudType) {
		this.cloudType = cloudType;
	}
	
	public void setDriveFileId(String driveFileId) {
		this.driveFileId = driveFileId;
	}
	
	public void setDriveModifiedData(String driveModifiedData) {
		this.driveModifiedData = driveModifiedData;
	}
	
	public void setDriveParentIds(ArrayList driveParentIds) {
		this.driveParentIds = driveParentIds;
	}
	
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setFileSize(long filesize) {
		this.filesize = filesize;
	}
	
	public void setIaChangeKey(String iaChangeKey) {
		this.iaChangeKey = iaChangeKey;
	}
	
	public void setIaContentType(String iaContentType) {
		this.iaContentType = iaContentType;
	}
	
	public void setIaFileId(String iaFileId) {
		this.iaFileId = iaFileId;
	}
	
	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}
	
	public void setOneDriveParentId(String oneDriveParentId) {
		this.oneDriveParentId = oneDriveParentId;
	}
	
	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}
	
	public void setTimeClosedOn(long timeClosedOn) {
		this.timeClosedOn = timeClosedOn;
	}
	
}
