package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.util.Constants;

/**
 * The class models a request to get remotes info of the user.
 */
public final class GetRemotesRequest extends ApiRequest {
	
	/**
	 * The authentication token info.
	 */
	public String email;
	/**
	 * The authentication token info.
	 */
	public String token;

	public GetRemotesRequest() {
		super("Get_Remotes");
	}

	@Override
	protected final String getUrlPattern() {
		return Constants.remotesUrl;
	}

	/**
	 * @return the endParameters
	 */
	@Override
	public final String[] getUrlArgs() {
		// A null result returns remotesUrl unformatted.
		return null;
	}

	/**
	 * @return the headers for the request.
	 */
	public final IannHttpPropertiesProvider getHeaders() {
		// Sends only Authorization, with no Content-Type. The value pairs with the key by index.
		String[] headersKeys = new String[] { "Authorization" };
		// With token "t1" and email "e1" this gives Token token="t1", email="e1".
		String[] headersValues = new String[] { "Token token=\"" + token
				+ "\", email=\"" + email + "\"" };
		return new IannHttpPropertiesProvider(headersKeys, headersValues);
	}
}
