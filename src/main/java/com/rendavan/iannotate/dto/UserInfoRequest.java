package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.BaseRequest;

/**
 * A request class to return the user information based on the 
 * authentication details used in the http request.
 */
public final class UserInfoRequest extends BaseRequest {

	/**
	 * Carries no fields. The user is identified only by the authentication sent with the HTTP
	 * request.
	 */
	public UserInfoRequest() {
		super("User Info");
	}

}
