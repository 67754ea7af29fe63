package com.rendavan.iannotate.dto;

/**
 * Transport default response.
 */
public final class DefaultResponse extends BaseResponse {

	/**
	 * Creates a response without a request.
	 */
	protected DefaultResponse() {
		// No request is attached. Protected on a final class means only code in this package can
		// create one.
		super(null);
	}
}
