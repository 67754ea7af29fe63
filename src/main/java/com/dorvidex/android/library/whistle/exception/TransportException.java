package com.dorvidex.android.library.whistle.exception;

import com.dorvidex.android.library.whistle.transport.TransportResult;

/**
 * Thrown by a transport when a reply was received but is not acceptable. It carries what was
 * received, so the failure keeps the status and the body.
 */
public class TransportException extends Exception {

	private final TransportResult transportResult;

	public TransportException(String message, Throwable cause, TransportResult transportResult) {
		super(message, cause);
		this.transportResult = transportResult;
	}

	public TransportResult getTransportResult() {
		return transportResult;
	}
}
