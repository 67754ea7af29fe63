/*
 * Encodes a sign-up request as a JSON body under "user" and reads the returned user into a
 * SignUpResponse. doEncoding wraps getJsonEncodedString's output in a StringPayload, and
 * getResponse supplies the empty response. fillResponse fills it with the id, name, email and auth
 * token only.
 */
package com.rendavan.iannotate.codec;

import android.text.TextUtils;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.SignUpRequest;
import com.rendavan.iannotate.dto.SignUpResponse;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.AppLog;
import com.dorvidex.android.library.whistle.codec.EncodingResult;
import com.dorvidex.android.library.whistle.codec.StringPayload;

import org.json.JSONObject;

/**
 * Implements Sign Up service request/response encoder and decoder 
 */
public class SignUpCodec extends IannBaseCodec {

	private static final String TAG = SignUpCodec.class.getSimpleName();

	public static final String KEY_USER = "user";
	public static final String KEY_USER_ID = "id";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_NAME = "name";
	public static final String KEY_AUTH_TOKEN = "auth_token";

	@Override
	public EncodingResult doEncoding() throws Exception {
		StringPayload stringEncodingResult = new StringPayload(
				getJsonEncodedString());
		return stringEncodingResult;
	}

	private String getJsonEncodedString() {
		// The cast happens before the try, so a request of another type propagates as
		// ClassCastException.
		SignUpRequest signupRequest = (SignUpRequest) getRequest();
		JSONObject userJson = new JSONObject();
		try {
			JSONObject paramsJson = new JSONObject();

			// Each field is added only when TextUtils.isEmpty is false, so null or "" fields are
			// omitted rather than sent as empty values.
			if (!TextUtils.isEmpty(signupRequest.confirmPassword)) {
				paramsJson.put("access_token", signupRequest.confirmPassword);
			}
			if (!TextUtils.isEmpty(signupRequest.platform)) {
				paramsJson.put("auth_provider", signupRequest.platform);
			}
			if (!TextUtils.isEmpty(signupRequest.email)) {
				paramsJson.put("email", signupRequest.email);
			}

			if (!TextUtils.isEmpty(signupRequest.name)) {
				paramsJson.put("name", signupRequest.name);
			}

			if (!TextUtils.isEmpty(signupRequest.password)) {
				paramsJson.put("password", signupRequest.password);
			}

			if (!TextUtils.isEmpty(signupRequest.deviceId)) {
				paramsJson.put("password_confirmation",
						signupRequest.deviceId);
			}

			userJson.put("user", paramsJson);

		} catch (Exception e) {
			// Errors from put are only logged, and whatever object was built so far is still
			// serialized and returned.
			AppLog.w(TAG, e);

		}

		return userJson.toString();
	}

	@Override
	public BaseResponse getResponse() {
		return new SignUpResponse(getRequest());
	}

	@Override
	public void fillResponse(JSONObject jsonObj, BaseResponse response)
			throws Exception {
		SignUpResponse signupResponse = (SignUpResponse) response;

		// getJSONObject throws when "user" is absent, while the opt calls below fall back to 0 or
		// "" for missing fields.
		JSONObject userJson = jsonObj.getJSONObject(KEY_USER);

		User user = new User();
		user.setUserId(userJson.optInt(KEY_USER_ID));
		user.setName(userJson.optString(KEY_NAME));
		user.setEmail(userJson.optString(KEY_EMAIL));
		user.setAuthToken(userJson.optString(KEY_AUTH_TOKEN));

		signupResponse.setUserAccess(user);
	}

}
