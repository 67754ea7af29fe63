package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.BaseRequest;

/**
 * The model class used to create the basic logout request.
 */
public final class LogoutRequest extends BaseRequest {

	/**
	 * Carries no fields, only the request name "Logout".
	 */
	public LogoutRequest() {
		super("Logout");
	}

}
