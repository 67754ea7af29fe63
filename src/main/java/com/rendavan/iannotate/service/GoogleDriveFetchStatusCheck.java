/*
 * Response-code validator for the GET of the user's remotes in RegisterGoogleDriveRemoteService;
 * only HTTP 200 passes.
 */
package com.rendavan.iannotate.service;

import com.dorvidex.android.library.whistle.transport.HTTPTransport;

final class GoogleDriveFetchStatusCheck implements HTTPTransport.ResponseCodeValidator {
	final RegisterGoogleDriveRemoteService service;

	GoogleDriveFetchStatusCheck(
			RegisterGoogleDriveRemoteService registerGoogleDriveRemoteService) {
		service = registerGoogleDriveRemoteService;
	}

	@Override
	public final boolean validateResponseCode(int i) {
		return i == 200;
	}
}
