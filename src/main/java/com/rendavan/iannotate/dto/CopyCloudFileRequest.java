/*
 * Holds the parameters of a cloud file copy as plain fields set one at a time: the source file id
 * and actual name, the target file name, folder id and path, an int cloud type, and a list of
 * IAnnotateFile entries. Nothing is checked or defaulted, so any unset string or list stays null
 * and cloudType stays 0. The BaseRequest name comes from the constructor, and REQUEST_NAME holds
 * this class's simple name.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.IAnnotateFile;
import com.dorvidex.android.library.whistle.model.BaseRequest;

import java.util.ArrayList;

public class CopyCloudFileRequest extends BaseRequest {
	
	public static final String REQUEST_NAME = CopyCloudFileRequest.class.getSimpleName();
	private String actualFileName;
	private String targetFileName;
	private String targetFolderId;
	private String fileId;
	private int cloudType;
	private String targetPath;

	
	public CopyCloudFileRequest(String name) {
		super(name);
	}

	public ArrayList<IAnnotateFile> getCopyFileList() {
		return copyFileList;
	}

	public void setCopyFileList(ArrayList<IAnnotateFile> copyFileList) {
		this.copyFileList = copyFileList;
	}

	/**
	 * Declared after its accessors, but it is an ordinary instance field that starts null until
	 * setCopyFileList is called.
	 */
	private ArrayList<IAnnotateFile> copyFileList;
	
	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public int getCloudType() {
		return cloudType;
	}

	public void setCloudType(int cloudType) {
		this.cloudType = cloudType;
	}
	
	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getTargetFolderId() {
		return targetFolderId;
	}

	public void setTargetFolderId(String targetFolderId) {
		this.targetFolderId = targetFolderId;
	}
	
	public String getTargetFileName() {
		return targetFileName;
	}

	public void setTargetFileName(String targetFileName) {
		this.targetFileName = targetFileName;
	}


	public String getActualFileName() {
		return actualFileName;
	}

	public void setActualFileName(String actualFileName) {
		this.actualFileName = actualFileName;
	}
}
