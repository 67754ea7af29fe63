package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.Request;

/**
 * A transport response to receive details of remote object.
 */
public final class RemoteDetailsResponse extends BaseResponse {
	public String driveName;
	public String cloudName;
	public String fileId;
	public String relativePath;
	public String remoteId;

	/**
	 * All fields start null and loaded starts false. Only the request is set here.
	 */
	public RemoteDetailsResponse(Request request) {
		super(request);
	}

}
