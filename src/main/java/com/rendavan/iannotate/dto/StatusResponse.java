package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.BaseFailureResponse;
import com.dorvidex.android.library.whistle.model.Request;

/**
 * A simple response model class that can be used for api requests
 * that send a simple status response.
 */
public final class StatusResponse extends BaseFailureResponse {
	/**
	 * Package-private so StatusResponseParser can set it. Stays false when the body is empty or
	 * unparseable.
	 */
	boolean success;
	public String message;

	public StatusResponse(Request request) {
		super(request);
	}

}
