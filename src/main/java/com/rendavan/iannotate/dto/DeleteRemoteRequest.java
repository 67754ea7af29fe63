package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.util.Constants;

/**
 * A request to delete a remote object.
 */
public final class DeleteRemoteRequest extends ApiRequest {
	
	/**
	 * The authentication token info.
	 */
	public String email;
	/**
	 * The authentication token info.
	 */
	public String token;
	/**
	 * The remote id that needs to be deleted.
	 */
	public String remoteId;
	
	public DeleteRemoteRequest() {
		super("Delete_Remote");
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	public final void setUserAuthToken(String token) {
		this.token = token;
	}

	public final void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public final IannHttpPropertiesProvider getHeaders() {
		String[] headersKeys = new String[] { "Authorization" };
		String[] headersValues = new String[] { "Token token=\"" + token
				+ "\", email=\"" + email + "\"" };
		return new IannHttpPropertiesProvider(headersKeys, headersValues);
	}

	@Override
	protected final String getUrlPattern() {
		// Shares remoteUrlFormat with UpdateRemoteRequest, but fills it with remoteId instead of
		// fileId.
		return Constants.remoteUrlFormat;
	}

	/**
	 * @return the endParameters
	 */
	@Override
	public final String[] getUrlArgs() {
		// String.format writes a null remoteId as the text null, so remoteId must be set first.
		return new String[] { this.remoteId };
	}

}
