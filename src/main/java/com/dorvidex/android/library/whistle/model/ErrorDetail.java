package com.dorvidex.android.library.whistle.model;

import com.dorvidex.android.library.whistle.transport.TransportResult;

/**
 * Describes why a request failed: a note for the stage that failed, a summary, the cause and
 * whatever the transport received.
 */
public interface ErrorDetail {

	/**
	 * The stage at which a request failed.
	 */
	public enum ErrorNote {
		DECODING_ERROR, ENCODING_ERROR, EXECUTOR_BUSY, INVALID_CODEC, INVALID_REQUEST, INVALID_TRANSPORT, REQUEST_CANCELLED, TRANSPORT_ERROR
	}

	public ErrorNote getErrorNote();

	public String getErrorSummary();

	public Throwable getThrowable();

	public TransportResult getTransportResult();
}
