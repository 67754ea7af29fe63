package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.util.Constants;

/**
 * A request that is useful to create a remote object.
 * Pass in isPublic to make the remote public.
 */
public final class CreateRemoteRequest extends ApiRequest {
	
	/**
	 * The file id to be made part of the remote.
	 */
	public String fileId;
	/**
	 * whether this remote would be made public for other invitees.
	 */
	public boolean isPublic;
	/**
	 * The name for the remote.
	 */
	public String remoteName;
	/**
	 * The authentication token info.
	 */
	public String email;
	/**
	 * The authentication token info.
	 */
	public String token;
	/**
	 * The remote id.
	 */
	public String remoteId;
	
	public CreateRemoteRequest() {
		super("Create_Remote");
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	public final void setUserAuthToken(String token) {
		this.token = token;
	}

	public final void setServiceName(String serviceName) {
		this.remoteName = serviceName;
	}

	public final void setServiceType(String serviceType) {
		this.remoteId = serviceType;
	}

	public final void setServiceAccessToken(String serviceAccessToken) {
		this.fileId = serviceAccessToken;
	}

	public final void setDefault(boolean isDefault) {
		this.isPublic = isDefault;
	}

	@Override
	protected final String getUrlPattern() {
		// Uses the remotes collection URL. Neither remoteId nor fileId becomes part of the path.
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
		// Keys and values pair by index, so both arrays must keep the same length and order.
		String[] headersKeys = new String[] { "Authorization",
				"Content-Type" };
		// With token "t1" and email "e1" this gives Token token="t1", email="e1". A null field
		// appears as the text null.
		String[] headersValues = new String[] { "Token token=\"" + token
				+ "\", email=\"" + email + "\"",
				"application/json" };
		return new IannHttpPropertiesProvider(headersKeys, headersValues);
	}

}
