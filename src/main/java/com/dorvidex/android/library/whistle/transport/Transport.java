package com.dorvidex.android.library.whistle.transport;

import android.content.Context;

import com.dorvidex.android.library.whistle.codec.EncodingResult;

/**
 * The interface to implement to be able to send/receive Whistle requests/responses.
 *
 */
public interface Transport {

	/**
	 * Provide the implementation of how to send and receive responses.
	 *
	 * @param encodingResult the encoding result
	 * @param cntx the cntx
	 * @return the transport result
	 * @throws Exception
	 *             the exception
	 */
	public TransportResult send(final EncodingResult encodingResult,
			Context cntx) throws Exception;

	/**
	 * This method downloads an image from a server.
	 *
	 * @param cntx the cntx
	 * @return the transport result
	 * @throws Exception
	 *             the exception
	 */
	public TransportResult downloadImage(Context cntx) throws Exception;

}
