package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.User;
import com.dorvidex.android.library.whistle.model.Request;

/**
 * A model class for user response used to load the user information.
 */
public final class UserInfoResponse extends BaseResponse {
	/**
	 * The user model class.
	 */
	public User user;

	/**
	 * user starts null. The constructor only hands the request to BaseResponse.
	 */
	public UserInfoResponse(Request request) {
		super(request);
	}

	public void setEmailAddress(String emailAddress) {
		if (user == null) {
			user = new User();
		}
		user.setEmail(emailAddress);
	}

	public void setUserName(String userName) {
		if (user == null) {
			user = new User();
		}
		user.setName(userName);
	}
}
