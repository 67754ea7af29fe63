package com.dorvidex.android.library.whistle.transport;

/**
 * A representation of the transport result.
 *
 */
public interface TransportResult {

	/**
	 * The response message.
	 * 
	 * @return the response message
	 */
	String getResponseMessage();

	/**
	 * The response code.
	 * 
	 * @return the response code
	 */
	int getResponseCode();

}
