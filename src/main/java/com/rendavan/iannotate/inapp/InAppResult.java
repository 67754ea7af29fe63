package com.rendavan.iannotate.inapp;

/**
 * The outcome of a billing operation: the billing response code and a message.
 */
public class InAppResult {

	private final int response;
	private final String message;

	public InAppResult(int response, String message) {
		this.response = response;
		this.message = message + " (response: " + InAppHelper.getResponseDesc(response) + ")";
	}

	public boolean isSuccess() {
		return response == InAppHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "InAppResult: " + message;
	}
}
