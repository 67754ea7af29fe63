package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.Payment;
import com.rendavan.iannotate.model.UserTier;
import com.dorvidex.android.library.whistle.model.Request;

/**
 * The reply to a payment: the payment the server recorded and the plan the account has now.
 */
public class CreatePaymentResponse extends BaseResponse {

	private Payment payment;
	private UserTier userTier;

	public CreatePaymentResponse(Request request) {
		super(request);
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	public UserTier getUserTier() {
		return userTier;
	}

	public void setUserTier(UserTier userTier) {
		this.userTier = userTier;
	}
}
