package com.rendavan.iannotate.dto;

/**
 * The tokens an OAuth token endpoint returns: a new access token and, when it sends one, a new
 * refresh token.
 */
public class RefreshTokenResponse implements java.io.Serializable {

	private String accessToken;
	private String refreshToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
