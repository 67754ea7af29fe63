/*
 * Encodes a sign-in request as a JSON body nested under "user" and decodes the server's "user"
 * object into a User attached to a SignInResponse. doEncoding calls getJsonEncodedString, which
 * reads the request from getRequest. getResponse creates the empty response that fillResponse then
 * populates, and the KEY_ constants name the fields read from the reply.
 */
package com.rendavan.iannotate.codec;

import android.text.TextUtils;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.SignInRequest;
import com.rendavan.iannotate.dto.SignInResponse;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;
import com.dorvidex.android.library.whistle.codec.EncodingResult;
import com.dorvidex.android.library.whistle.codec.StringPayload;

import org.json.JSONObject;

public class SignInCodec extends IannBaseCodec {

	private static final String TAG = SignInCodec.class.getSimpleName();

	public static final String KEY_USER = "user";
	public static final String KEY_USER_ID = "id";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_NAME = "name";
	public static final String KEY_AUTH_TOKEN = "auth_token";
	public static final String KEY_TIER = "tier";
	public static final String KEY_ACTIVE = "active";
	public static final String KEY_USED_FREE_TRIAL = "used_free_trial";
	public static final String KEY_EXPIRES_AT = "expires_at";

	@Override
	public EncodingResult doEncoding() throws Exception {
		StringPayload stringEncodingResult = new StringPayload(
				getJsonEncodedString());
		return stringEncodingResult;
	}

	private String getJsonEncodedString() {
		// The cast sits outside the try block, so a request of another type throws
		// ClassCastException out of doEncoding instead of being logged.
		SignInRequest signinRequest = (SignInRequest) getRequest();
		JSONObject userJson = new JSONObject();
		try {
			JSONObject paramsJson = new JSONObject();

			if (!TextUtils.isEmpty(signinRequest.accessToken)) {
				paramsJson.put("access_token", signinRequest.accessToken);
			}
			if (!TextUtils.isEmpty(signinRequest.email)) {
				paramsJson.put("email", signinRequest.email);
			}

			if (!TextUtils.isEmpty(signinRequest.password)) {
				paramsJson.put("password", signinRequest.password);
			}

			userJson.put("user", paramsJson);

		} catch (Exception e) {
			AppLog.w(TAG, e);

		}

		return userJson.toString();
	}

	@Override
	public BaseResponse getResponse() {
		return new SignInResponse(getRequest());
	}

	@Override
	public void fillResponse(JSONObject jsonObj, BaseResponse response)
			throws Exception {
		SignInResponse signinResponse = (SignInResponse) response;

		// getJSONObject throws if "user" is missing or is not an object, so fillResponse fails
		// rather than producing a blank User.
		JSONObject userJson = jsonObj.getJSONObject(KEY_USER);

		User user = new User();
		// The opt getters never throw: a missing id gives 0, missing strings give "" and missing
		// flags give false, while a numeric string such as "42" is coerced to 42.
		user.setUserId(userJson.optInt(KEY_USER_ID));
		user.setName(userJson.optString(KEY_NAME));
		user.setEmail(userJson.optString(KEY_EMAIL));
		user.setAuthToken(userJson.optString(KEY_AUTH_TOKEN));
		user.setTier(userJson.optString(KEY_TIER));
		user.setActive(userJson.optBoolean(KEY_ACTIVE));
		user.setUsedFreeTrial(userJson.optBoolean(KEY_USED_FREE_TRIAL));
		String expiresAt = userJson.optString(KEY_EXPIRES_AT);
		// optString returns "" for an absent key, and the pattern below treats Z as a literal
		// letter rather than a zone.
		if (!Utils.isNull(expiresAt)) {
			user.setExpiresAt(Utils.parseDate(expiresAt,
					"yyyy-MM-dd'T'HH:mm:ss'Z'").getTime());
		}

		signinResponse.setUserAccess(user);
	}

}
