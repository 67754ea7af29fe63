package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.User;
import com.dorvidex.android.library.whistle.model.Request;

/**
 * A model class for user response.
 */
public final class UserResponse extends BaseResponse {
	/**
	 * The user model class.
	 */
	public User user;

	/**
	 * The provider the account was signed up with (the request's platform), e.g. "google".
	 */
	public String provider;

	/**
	 * user starts null. The constructor only hands the request to BaseResponse.
	 */
	public UserResponse(Request request) {
		super(request);
	}
}
