package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.Remote;
import com.dorvidex.android.library.whistle.model.Request;

/**
 * Represents a transport response holding a remote.
 */
public final class RemoteResponse extends BaseResponse {
	/**
	 * The remote object.
	 */
	public Remote remote;

	/**
	 * remote starts null. The constructor only hands the request to BaseResponse.
	 */
	public RemoteResponse(Request request) {
		super(request);
	}
}
