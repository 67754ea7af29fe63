package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.model.TransportResponse;

/**
 * A typed transport class that can be used to handle different error code based
 * on the transport response.
 * 
 * @see TransportResponse
 */
public final class ErrorMessage extends TransportResponse {
	/**
	 * code is separate from errorCode. The error code accessors use only errorCode, so writing
	 * code does not change getErrorCode.
	 */
	public int code;
	private int errorCode;

	public ErrorMessage(Request request) {
		super(request);
	}

	/**
	 * @see TransportResponse
	 */
	@Override
	public final int getErrorCode() {
		return errorCode;
	}

	/**
	 * @see TransportResponse
	 */
	@Override
	public final void setErrorCode(int val) {
		this.errorCode = val;
	}
}
