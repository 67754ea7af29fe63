/*
 * Stands for a root entry whose properties are fixed. Most getters return null, false or 0, and
 * the setters for selection, file, local path, cloud id and download state do nothing, so a value
 * set on it never reads back.
 */
package com.rendavan.iannotate.model;

import java.io.File;

public class CloudRootDirectory extends CloudFile{

	
	@Override
	public File getFile() {
		return null;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public String getMimeType() {
		return null;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public int getPageCount() {
		return 0;
	}

	@Override
	public Long getSize() {
		return null;
	}

	@Override
	public String getFileType() {
		return null;
	}

	@Override
	public void setSelected(boolean isSelected) {
	}

	@Override
	public void setFile(File file) {
	}

	@Override
	public String getCloudFileId() {
		// A constant id that setCloudFileId cannot change.
		return "6";
	}

	@Override
	public String getLocalPath() {
		return null;
	}

	@Override
	public void setLocalPath(String localPath) {
	}

	@Override
	public void setCloudFileId(String cloudFileId) {
	}

	@Override
	public int getStorageType() {
		return 0;
	}

	@Override
	public void setDownloadState(int downloadStaus) {
	}

	@Override
	public int getDownloadState() {
		// The value 0 matches none of the DOWNLOAD_STATE constants in CloudFile, which run from 1
		// to 4.
		return 0;
	}

	@Override
	public String getRelativePath() {
		return null;
	}

	@Override
	public String getDriveName() {
		return null;
	}

	@Override
	public String getRemoteId() {
		return null;
	}

	@Override
	public String getFileSystemUniqueIdentifier() {
		return null;
	}

	@Override
	public String getFileSystemObjUniqueIdentifier() {
		return null;
	}

}
