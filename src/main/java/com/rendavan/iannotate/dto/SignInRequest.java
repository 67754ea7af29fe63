package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.TransportRequest;

/**
 * A model class used for transport sign in request to handle sign in request.
 */
public final class SignInRequest extends TransportRequest {
	public String email;
	public String password;
	public String name;
    public String deviceId;

	/**
	 * Every credential field starts null and must be set before sending.
	 */
	public SignInRequest() {
		super("Sign In");
	}
}
