/*
 * Decodes a user-info reply into a UserInfoResponse. decode places the raw body under "result"
 * next to "success": true and passes it to doParsing. fillResponse reads "result.user" and copies
 * its emailAddress and displayName into the response.
 */
package com.rendavan.iannotate.codec;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.UserInfoResponse;
import com.rendavan.iannotate.util.AppLog;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.StringTransportResult;
import com.dorvidex.android.library.whistle.transport.TransportResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements userinfo service request/response encoder and decoder 
 */
public class UserInfoCodec extends IannBaseCodec {

	private static final String USER = "user";
	private static final String DISPLAY_NAME = "displayName";
	private static final String EMAIL_ADDRESS = "emailAddress";
	private static final String RESULT = "result";

	@Override
	public void fillResponse(JSONObject jsonObj, BaseResponse response)
			throws Exception {
		// Nothing is set if the object, its "result" or its "user" member is missing, and absent
		// name fields become "" through optString.
		if (jsonObj != null && jsonObj.has(RESULT)) {
			JSONObject resultObj = jsonObj.getJSONObject(RESULT);

			if (resultObj.has(USER)) {
				JSONObject userObj = resultObj.getJSONObject(USER);

				UserInfoResponse userInfoResponse = (UserInfoResponse) response;
				userInfoResponse
						.setEmailAddress(userObj.optString(EMAIL_ADDRESS));
				userInfoResponse.setUserName(userObj.optString(DISPLAY_NAME));

			}
		}
	}

	@Override
	public Response decode(TransportResult transportResult) {
		getResponse();
		// The string transport cast is outside the try, so another transport type throws
		// ClassCastException.
		StringTransportResult result = (StringTransportResult) transportResult;

		String responseObj = result.getResponse();
		Response response = null;
		try {

			JSONObject object = new JSONObject(responseObj);
			JSONObject resultObj = new JSONObject();
			resultObj.put("success", true);
			resultObj.put(RESULT, object);
			response = doParsing(resultObj);
		} catch (JSONException e) {
			// Any parse or doParsing failure is only logged, and decode then returns null.
			AppLog.w(TAG, "Exception [" + e + "]");
		} catch (Exception e) {
			AppLog.w(TAG, "Exception [" + e + "]");
		}

		return response;
	}

	@Override
	public BaseResponse getResponse() {
		return new UserInfoResponse(getRequest());
	}

}
