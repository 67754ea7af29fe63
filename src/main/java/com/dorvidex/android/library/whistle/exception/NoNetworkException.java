package com.dorvidex.android.library.whistle.exception;

/**
 * Thrown by a transport when the device has no network connection, so nothing was sent.
 */
public class NoNetworkException extends Exception {

	public NoNetworkException(String message) {
		super(message);
	}
}
