/*
 * Request that fetches remotes from Constants.remotesUrl. It uses no URL parameters, and
 * authentication is sent as a single Authorization header built from the token and email, so both
 * setters should be called before getHeaders.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.util.Constants;

public class GetRemoteRequest extends IannBaseRequest {

	public static final String NAME = "Get_Remotes";

	private String authToken;

	/**
	 * @param authToken
	 *            the authToken to set
	 */
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	private String email;

	public GetRemoteRequest() {
		super(NAME);
	}

	@Override
	protected String getUrl() {
		return Constants.remotesUrl;
	}

	@Override
	public String[] getParamValues() {
		// No parameters, so remotesUrl is used unformatted.
		return null;
	}

	@Override
	public IannHttpPropertiesProvider getHeaders() {

		String[] keys = new String[1];
		keys[0] = "Authorization";

		String val = "Token token=\"" + authToken + "\", email=\"" + email
				+ "\"";

		String[] values = new String[1];
		values[0] = val;
		return new IannHttpPropertiesProvider(keys, values);
	}

}
