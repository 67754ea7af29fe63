package com.dorvidex.android.library.whistle.transport;

/**
 * A transport result whose body is text.
 */
public class StringTransportResult implements TransportResult {

	private final int responseCode;
	private final String responseMessage;
	private final String response;

	public StringTransportResult(int responseCode, String responseMessage, String response) {
		this.responseCode = responseCode;
		this.responseMessage = responseMessage;
		this.response = response;
	}

	/**
	 * The body as received, or null when the server sent none.
	 */
	public String getResponse() {
		return response;
	}

	@Override
	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public String getResponseMessage() {
		return responseMessage;
	}

	@Override
	public String toString() {
		return responseCode + " " + responseMessage;
	}
}
