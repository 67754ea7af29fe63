package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.Request;

/**
 * Whenever we dont need to store any response we use this.
 */
public final class EmptyResponse extends BaseResponse {

	/**
	 * Holds no fields. Only the request and the base loaded flag are kept.
	 */
	public EmptyResponse(Request request) {
		super(request);
	}
}
