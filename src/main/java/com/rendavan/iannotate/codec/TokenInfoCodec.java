/*
 * Decodes a token-info reply into a RemoteDetailsResponse. decode wraps the raw body as the
 * "result" member of a new object with "success" set to true and hands it to doParsing.
 * fillResponse then copies five string fields from "result" into the response's public fields.
 */
package com.rendavan.iannotate.codec;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.RemoteDetailsResponse;
import com.rendavan.iannotate.util.AppLog;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.StringTransportResult;
import com.dorvidex.android.library.whistle.transport.TransportResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements tokeninfo service request/response encoder and decoder 
 */
public class TokenInfoCodec extends IannBaseCodec {

	private static final String USER_ID = "user_id";
	private static final String AUDIAENCE = "audience";
	private static final String ISSUED_TO = "issued_to";
	private static final String SCOPE = "scope";
	private static final String EMAIL = "email";
	private static final String RESULT = "result";

	@Override
	public void fillResponse(JSONObject jsonObj, BaseResponse response)
			throws Exception {
		// If the object or its "result" member is missing, the response is left unchanged, and
		// absent fields become "" through optString.
		if (jsonObj != null && jsonObj.has(RESULT)) {
			JSONObject resultObj = jsonObj.getJSONObject(RESULT);

			RemoteDetailsResponse tokenInfoResponse = (RemoteDetailsResponse) response;
			tokenInfoResponse.remoteId = resultObj.optString(ISSUED_TO);
			tokenInfoResponse.driveName = resultObj.optString(AUDIAENCE);
			tokenInfoResponse.fileId = resultObj.optString(USER_ID);
			tokenInfoResponse.relativePath = resultObj.optString(SCOPE);
			tokenInfoResponse.cloudName = resultObj.optString(EMAIL);
		}
	}

	@Override
	public Response decode(TransportResult transportResult) {
		// The cast assumes a string transport, and it sits outside the try, so any other
		// TransportResult throws ClassCastException.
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
			// Both handlers only log, so malformed JSON or a failure inside doParsing makes decode
			// return null.
			AppLog.w(TAG, "Exception [" + e + "]");
		} catch (Exception e) {
			AppLog.w(TAG, "Exception [" + e + "]");
		}

		return response;
	}

	@Override
	public BaseResponse getResponse() {
		return new RemoteDetailsResponse(getRequest());
	}

}
