package com.dorvidex.android.library.whistle.transport;

/**
 * This interface provides callback methods for asynchronous transport requests.
 * 
 */
public interface AsyncTransportListener {

	/**
	 * This method will be called on a response from the service after the
	 * request is dispatched and processed by the server.
	 * 
	 * @param responseString
	 *            the response
	 */
	void onSuccess(final String responseString);

	/**
	 * This method will be called on error scenarios.
	 * 
	 * @param throwable
	 *            the throwable
	 * @param errorResponseStr
	 *            the error response string
	 */
	void onFailure(final Throwable throwable, final String errorResponseStr);
}
