/*
 * Builds the JSON body for a password-reset request and pairs it with a ResetPasswordResponse.
 * doEncoding wraps the string from getJsonEncodedString in a StringPayload, and fillResponse reads
 * nothing from the server reply, so the response object holds nothing parsed from it.
 */
package com.rendavan.iannotate.codec;

import android.text.TextUtils;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.ResetPasswordRequest;
import com.rendavan.iannotate.dto.ResetPasswordResponse;
import com.rendavan.iannotate.util.AppLog;
import com.dorvidex.android.library.whistle.codec.EncodingResult;
import com.dorvidex.android.library.whistle.codec.StringPayload;

import org.json.JSONObject;

/**
 * Implements Reset Password service request/response encoder and decoder 
 */
public class ResetPasswordCodec extends IannBaseCodec {

	@Override
	public EncodingResult doEncoding() throws Exception {
		StringPayload stringEncodingResult = new StringPayload(
				getJsonEncodedString());
		return stringEncodingResult;
	}

	private String getJsonEncodedString() {
		ResetPasswordRequest resetPasswordRequest = (ResetPasswordRequest) getRequest();
		JSONObject userJson = new JSONObject();
		try {
			JSONObject paramsJson = new JSONObject();

			// TextUtils.isEmpty is true for null as well as "", so a missing email produces
			// {"user":{}} rather than a null value.
			if (!TextUtils.isEmpty(resetPasswordRequest.email)) {
				paramsJson.put("email", resetPasswordRequest.email);
			}

			userJson.put("user", paramsJson);

		} catch (Exception e) {
			AppLog.w(TAG, e);

		}

		return userJson.toString();
	}

	@Override
	public void fillResponse(JSONObject jsonObj, BaseResponse response)
			throws Exception {
	}

	@Override
	public BaseResponse getResponse() {
		return new ResetPasswordResponse(getRequest());
	}

}
