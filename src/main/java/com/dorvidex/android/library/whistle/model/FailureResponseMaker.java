package com.dorvidex.android.library.whistle.model;

import com.dorvidex.android.library.whistle.transport.TransportResult;

/**
 * An interface to create failure response based on error detail
 *
 */
public interface FailureResponseMaker {

	/**
	 * Turns a transport outcome into a failure tied to the given request.
	 */
	public FailureResponse makeFailureResponse(Request request, TransportResult result);
}
