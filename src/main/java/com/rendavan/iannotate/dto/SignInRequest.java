package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.BaseRequest;

/**
 * A model class used for transport sign in request to handle sign in request.
 */
public final class SignInRequest extends BaseRequest {
	public String email;
	public String password;
	public String name;
    public String deviceId;
	public String accessToken;
	public String authProvider;
	public String type;
	public String provider;

	/**
	 * Every credential field starts null and must be set before sending.
	 */
	public SignInRequest() {
		super("Sign In");
	}
}
