package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.transport.HTTPTransport;

/**
 * A default simple status validator that accepts the 200 and 201
 * status codes returned from servers.
 */
public final class SuccessStatusValidator implements HTTPTransport.ResponseCodeValidator {
	/**
	 * Validate functions.
	 */
	@Override
	public final boolean validateResponseCode(int status) {
		// Only 200 and 201 count as success. Other 2xx codes such as 204 are treated as failure.
		if (status == 201 || status == 200)
			return true;
		return false;
	}

}
