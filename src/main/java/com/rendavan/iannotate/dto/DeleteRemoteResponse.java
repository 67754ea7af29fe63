/*
 * Reports whether a remote was deleted; isDeleted stays false until setDeleted(true) is called.
 */
package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.Request;

public class DeleteRemoteResponse extends BaseResponse {
	private boolean isDeleted;

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public DeleteRemoteResponse(Request request) {
		super(request);
	}
}
