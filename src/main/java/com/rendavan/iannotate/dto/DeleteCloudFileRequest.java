/*
 * Describes a cloud delete: the IAnnotateFile entries to remove and an int cloud type, on a
 * BaseRequest named by the constructor argument. The list stays null and the type stays 0 until
 * set, and REQUEST_NAME holds this class's simple name.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.IAnnotateFile;
import com.dorvidex.android.library.whistle.model.BaseRequest;

import java.util.ArrayList;

public class DeleteCloudFileRequest extends BaseRequest {

	public static final String REQUEST_NAME = DeleteCloudFileRequest.class.getSimpleName();
	private ArrayList<IAnnotateFile> deleteFiles;
	private int cloudType;

	public DeleteCloudFileRequest(String name) {
		super(name);
	}

	public ArrayList<IAnnotateFile> getDeleteFiles() {
		return deleteFiles;
	}

	public void setDeleteFiles(ArrayList<IAnnotateFile> deleteFiles) {
		this.deleteFiles = deleteFiles;
	}

	public int getCloudType() {
		return cloudType;
	}

	public void setCloudType(int cloudType) {
		this.cloudType = cloudType;
	}
}
