package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.util.Constants;

/**
 * A transport/api request used to update a remote of the current authenticated user.
 */
public final class UpdateRemoteRequest extends ApiRequest {
	
	/**
	 * The remote id that needs to be updated.
	 */
	public String remoteId;
	/**
	 * whether this remote would be made public for other invitees.
	 */
	public boolean publicFlag;
	/**
	 * New name for the remote file.
	 */
	public String name;
	/**
	 * The file id of the file that needs to be updated.
	 */
	public String fileId;
	/**
	 * The new content of the file.
	 */
	public String content;
	/**
	 * The authentication token info.
	 */
	public String email;
	/**
	 * The authentication token info.
	 */
	public String token;
	
	public UpdateRemoteRequest() {
		super("Update_Remote");
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	public final void setUserAuthToken(String token) {
		this.token = token;
	}

	public final void setServiceName(String serviceName) {
		this.remoteId = serviceName;
	}

	public final void setRemoteId(String remoteId) {
		this.fileId = remoteId;
	}

	@Override
	protected final String getUrlPattern() {
		return Constants.remoteUrlFormat;
	}

	/**
	 * @return the endParameters
	 */
	@Override
	public final String[] getUrlArgs() {
		// The URL is filled from fileId, not remoteId, so fileId must be set before getUrl is
		// called.
		return new String[] { this.fileId };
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
