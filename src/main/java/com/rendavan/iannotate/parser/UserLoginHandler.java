/*
 * Encodes a sign-in request and decodes the signed-in user. encodeBody sends a user object built
 * from the SignInRequest. After the base parser reads success, fillDto requires a user object and
 * fills a User, including an optional expiry, on a UserInfoResponse.
 */
package com.rendavan.iannotate.parser;

import android.text.TextUtils;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.SignInRequest;
import com.rendavan.iannotate.dto.UserInfoResponse;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.codec.Payload;
import com.dorvidex.android.library.whistle.codec.StringPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginHandler extends JsonResponseHandler {

	private static final String logTag = UserLoginHandler.class.getSimpleName(); 
	
	private String buildJson() { 
		// Sends {"user":{...}} with access_token, email and password, each only when non-empty, so
		// the body carries only the credentials the request holds.
		SignInRequest signinRequest = (SignInRequest) request;
		JSONObject jsObj = new JSONObject(); 
		try {
			
			JSONObject u = new JSONObject(); 
			
			if (!TextUtils.isEmpty(signinRequest.accessToken)) {
				u.put("access_token", signinRequest.accessToken); 
			}
			if (!TextUtils.isEmpty(signinRequest.email)) {
				u.put("email", signinRequest.email);
			}
			if (!TextUtils.isEmpty(signinRequest.password)) {
				u.put("password", signinRequest.password);
			}
			jsObj.put("user", u);
		} catch (Exception e){
			// A failure is logged and the partially built object is still serialised.
			DebugLog.logException();
		}
		return jsObj.toString(); 
	} 

	@Override
	public final BaseResponse newDto() {
		return new UserInfoResponse(request);
	}

	@Override
	public final void fillDto(JSONObject json, BaseResponse dto) throws JSONException {
		
		UserInfoResponse userResponse = (UserInfoResponse) dto;
		
		// Unlike the optional fields below, a missing user object throws JSONException.
		JSONObject jObj = json.getJSONObject("user");
		User user = new User();
		
		// Absent numbers and flags default to 0 and false, absent strings to an empty string.
		user.setUserId(jObj.optInt("id"));
		user.setName(jObj.optString("name"));
		user.setEmail(jObj.optString("email"));
		user.setAuthToken(jObj.optString("auth_token"));
		user.setTier(jObj.optString("tier"));
		user.setActive(jObj.optBoolean("active"));
		user.setUsedFreeTrial(jObj.optBoolean("used_free_trial"));
		
		String expiresAt = jObj.optString("expires_at");
		// Expiry follows the same blank check and UTC pattern as the payment parser.
		if (!IAnnotateUtils.isBlankOrNull(expiresAt)) {
			user.setExpiresAt(IAnnotateUtils.parseDate(expiresAt,
					"yyyy-MM-dd'T'HH:mm:ss'Z'").getTime());
		}

		userResponse.user = user;

	}
	
	@Override
	public final Payload encodeBody() {
		Payload payload = new StringPayload(buildJson());
		
		return payload;
	}
	
}
