/*
 * Response that carries a file URL for a download; the URL stays null until setFileUrl is called.
 */
package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.Request;

public class DownloadFileResponse extends BaseResponse {

	private String fileUrl;

	public DownloadFileResponse(Request request) {
		super(request);
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
