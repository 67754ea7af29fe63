package com.dorvidex.android.library.whistle.model;

/**
 * Represents a failure response from the service gateway/component.
 *
 */
public interface FailureResponse extends Response {

	/**
	 * Provides the error details in case of a failure/exception
	 *
	 */
	public ErrorDetail getErrorDetail();

}
