package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.util.Constants;

/**
 * A simple transport request used to verify the payment.
 */
public final class PaymentVerificationRequest extends ApiRequest {

	public PaymentVerificationRequest() {
		super("Payment Verfication Request");
	}

	/**
	 * 
	 * @param name
	 */
	public PaymentVerificationRequest(String name) {
		// Lets callers choose the request name. The URL is the same for both constructors.
		super(name);
	}

	@Override
	protected final String getUrlPattern() {
		// getUrlArgs returns null, so paymentVerifyUrl is used unformatted.
		return Constants.paymentVerifyUrl;
	}

	/**
	 * @return the endParameters
	 */
	@Override
	public final String[] getUrlArgs() {
		return null;
	}

}
