/*
 * Accepts only 200 and 201 as successful response codes; every other status, including other 2xx
 * codes such as 204, fails validation.
 */
package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.transport.HTTPTransport;

public class IannResponseCodeValidator implements HTTPTransport.ResponseCodeValidator {

	@Override
	public boolean validateResponseCode(int responseCode) {
		return (responseCode == 201 || responseCode == 200);
	}

}
