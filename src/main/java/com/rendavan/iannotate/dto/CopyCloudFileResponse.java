/*
 * Returns the outcome of a copy on a BaseResponse tied to its Request: the cloud type it ran
 * against and whether an error occurred, which stays false until set.
 */
package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.model.Request;

public class CopyCloudFileResponse extends BaseResponse {	
	
	private int cloudType;
	private boolean errorOccurred;

	public CopyCloudFileResponse(Request request) {
		super(request);
	}
	
	public int getCloudType() {
		return cloudType;
	}

	public void setCloudType(int cloudType) {
		this.cloudType = cloudType;
	}

	public boolean isErrorOccurred() {
		return errorOccurred;
	}

	public void setErrorOccurred(boolean errorOccurred) {
		this.errorOccurred = errorOccurred;
	}
}
