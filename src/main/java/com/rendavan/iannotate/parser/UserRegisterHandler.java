/*
 * Encodes a sign-up request and decodes the created user. The body is a user object built from a
 * SignUpRequest. fillDto requires a user object, fills a User on a UserResponse and copies the
 * request's platform as the provider, reading no expiry.
 */
package com.rendavan.iannotate.parser;

import android.text.TextUtils;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.SignUpRequest;
import com.rendavan.iannotate.dto.UserResponse;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.DebugLog;
import com.dorvidex.android.library.whistle.codec.Payload;
import com.dorvidex.android.library.whistle.codec.StringPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterHandler extends JsonResponseHandler {

	private static final String logTag = UserRegisterHandler.class.getSimpleName(); 
	
	private String buildJson() { 
		// Keys are filled from these request fields: confirmPassword to access_token, platform to
		// auth_provider, password to email, email to name, name to password and deviceId to
		// password_confirmation, each only when non-empty.
		SignUpRequest signupRequest = (SignUpRequest) request;
		JSONObject jsObj = new JSONObject(); 
		try {
			
			JSONObject u = new JSONObject(); 
			
			if (!TextUtils.isEmpty(signupRequest.confirmPassword)) {
				u.put("access_token", signupRequest.confirmPassword); 
			}
			if (!TextUtils.isEmpty(signupRequest.platform)) {
				u.put("auth_provider", signupRequest.platform);
			}
			if (!TextUtils.isEmpty(signupRequest.password)) {
				u.put("email", signupRequest.password); 
			}
			if (!TextUtils.isEmpty(signupRequest.email)) {
				u.put("name", signupRequest.email); 
			}
			if (!TextUtils.isEmpty(signupRequest.name)) {
				u.put("password", signupRequest.name);
			}
			if (!TextUtils.isEmpty(signupRequest.deviceId)) {
				u.put("password_confirmation", signupRequest.deviceId);
			}
			jsObj.put("user", u);
		} catch (Exception e){
			// Failures are logged, and the partially built object is still sent.
			DebugLog.logException();
		}
		return jsObj.toString(); 
	} 

	@Override
	public final BaseResponse newDto() {
		return new UserResponse(request);
	}

	@Override
	public final void fillDto(JSONObject json, BaseResponse dto) throws JSONException {
		
		UserResponse userResponse = (UserResponse) dto;
		
		// A reply without a user object throws JSONException here.
		JSONObject jObj = json.getJSONObject("user");
		User user = new User();
		
		user.setUserId(jObj.optInt("id"));
		user.setName(jObj.optString("name"));
		user.setEmail(jObj.optString("email"));
		user.setAuthToken(jObj.optString("auth_token"));
		user.setTier(jObj.optString("tier"));
		user.setActive(jObj.optBoolean("active"));
		user.setUsedFreeTrial(jObj.optBoolean("used_free_trial"));
		
		userResponse.user = user;
		// provider is taken from the outgoing request, not the reply, so this cast needs the
		// request to be a SignUpRequest.
		userResponse.provider = ((SignUpRequest) request).platform;

	}
	
	@Override
	public final Payload encodeBody() {
		Payload payload = new StringPayload(buildJson());
		
		return payload;
	}
	
}
