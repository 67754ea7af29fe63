package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.BaseRequest;

/**
 * A model class for creating Sign Up request
 */
public final class SignUpRequest extends BaseRequest {

	public String email;
	public String password;
	public String name;
	public String confirmPassword;
	public String deviceId;
	public String platform;

	/**
	 * Every field starts null and must be set before sending.
	 */
	public SignUpRequest() {
		super("Sign Up");
	}
}
