package com.dorvidex.android.library.whistle.model;

/**
 * A base failure response which provides information about the error.
 *
 */
public class BaseFailureResponse extends BaseResponse implements
		FailureResponse {

	private ErrorDetail errorDetail;

	/**
	 * Instantiates a new base failure response.
	 *
	 * @param request
	 *            the request
	 */
	public BaseFailureResponse(Request request) {
		super(request);
		// by default an empty error detail, can be replaced by response makers
		errorDetail = new BaseErrorDetail();
	}

	@Override
	public ErrorDetail getErrorDetail() {
		return errorDetail;
	}

	/**
	 * Sets the error detail.
	 *
	 * @param errorDetail
	 *            the new error detail
	 */
	public void setErrorDetail(ErrorDetail errorDetail) {
		// Replaces the default detail outright, so values set on the earlier one are dropped. Null
		// is accepted and is then returned by getErrorDetail.
		this.errorDetail = errorDetail;
	}

}
