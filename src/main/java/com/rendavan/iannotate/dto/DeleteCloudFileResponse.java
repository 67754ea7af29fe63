/*
 * Reports a cloud delete on a BaseResponse tied to its Request: the cloud type used and whether
 * the delete took place, which stays false until setDeleted is called.
 */
package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.model.Request;

public class DeleteCloudFileResponse extends BaseResponse {

	private int cloudType;
	private boolean isDeleted;

	public DeleteCloudFileResponse(Request request) {
		super(request);
	}

	public int getCloudType() {
		return cloudType;
	}

	public void setCloudType(int cloudType) {
		this.cloudType = cloudType;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
}
