package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.Payment;
import com.dorvidex.android.library.whistle.model.Request;

/**
 * A response model class for payment status.
 */
public final class PaymentStatusResponse extends BaseResponse {
	/**
	 * The payment object.
	 */
	public Payment payment;

	/**
	 * payment starts null. Unlike PaymentResponse, loading uses the BaseResponse flag.
	 */
	public PaymentStatusResponse(Request request) {
		super(request);
	}
}
