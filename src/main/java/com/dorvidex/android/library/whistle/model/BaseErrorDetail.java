/*
 * Holds the details of a failed request as four plain mutable fields, a note, a summary, a
 * throwable and a transport result; each getter returns whatever its setter last stored.
 */
package com.dorvidex.android.library.whistle.model;

import com.dorvidex.android.library.whistle.transport.TransportResult;

/**
 * A class which provides information about the error while processing a request.
 *
 */
public class BaseErrorDetail implements ErrorDetail {

	/**
	 * All four fields start null, and BaseFailureResponse creates this object empty by default, so
	 * any field not set through its setter reads back as null.
	 */
	private ErrorNote errorNote;
	private String errorSummary;
	private Throwable throwable;
	private TransportResult transportResult;

	@Override
	public ErrorNote getErrorNote() {
		return errorNote;
	}

	public void setErrorNote(ErrorNote errorNote) {
		this.errorNote = errorNote;
	}

	@Override
	public String getErrorSummary() {
		return errorSummary;
	}

	public void setErrorSummary(String errorSummary) {
		this.errorSummary = errorSummary;
	}

	@Override
	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	@Override
	public TransportResult getTransportResult() {
		return transportResult;
	}

	public void setTransportResult(TransportResult transportResult) {
		this.transportResult = transportResult;
	}

}
