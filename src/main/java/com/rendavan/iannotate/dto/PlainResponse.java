package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.Request;

/**
 * Represents a plain response that has only a base response.
 * @see BaseResponse
 */
public final class PlainResponse extends BaseResponse {

	/**
	 * Adds nothing to BaseResponse beyond the request and the loaded flag.
	 */
	public PlainResponse(Request request) {
		super(request);
	}
}
