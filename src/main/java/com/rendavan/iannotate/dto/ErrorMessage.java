package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.model.BaseResponse;

/**
 * A typed transport class that can be used to handle different error code based
 * on the transport response.
 * 
 * @see BaseResponse
 */
public final class ErrorMessage extends BaseResponse {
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
	 * @see BaseResponse
	 */
	public final int getErrorCode() {
		return errorCode;
	}

	/**
	 * @see BaseResponse
	 */
	public final void setErrorCode(int val) {
		this.errorCode = val;
	}
}
