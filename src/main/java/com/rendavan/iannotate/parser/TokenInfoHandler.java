/*
 * Decodes a raw token-info JSON reply that has no success envelope into a RemoteDetailsResponse.
 * decode wraps the body as the result of a synthetic success object so the shared parser accepts
 * it. fillDto then copies five result strings into the response.
 */
package com.rendavan.iannotate.parser;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.RemoteDetailsResponse;
import com.rendavan.iannotate.util.DebugLog;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.StringTransportResult;
import com.dorvidex.android.library.whistle.transport.TransportResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenInfoHandler extends JsonResponseHandler {

	@Override
	public final BaseResponse newDto() {
		return new RemoteDetailsResponse(request);
	}

	@Override
	public final void fillDto(JSONObject json, BaseResponse dto) throws JSONException {

		if (json != null && json.has("result")) {
			JSONObject jObj = json.getJSONObject("result");
			RemoteDetailsResponse remoteDetailResponse = (RemoteDetailsResponse) dto;
			
			// issued_to, audience, user_id, scope and email land in remoteId, driveName, fileId,
			// relativePath and cloudName; absent keys give empty strings.
			remoteDetailResponse.remoteId = jObj.optString("issued_to");
			remoteDetailResponse.driveName = jObj.optString("audience");
			remoteDetailResponse.fileId = jObj.optString("user_id");
			remoteDetailResponse.relativePath = jObj.optString("scope");
			remoteDetailResponse.cloudName = jObj.optString("email");
		}

	}

	@Override
	public final Response decode(TransportResult result) {
		Response response = null;

		String responseData = ((StringTransportResult) result).getResponse();
		JSONObject json;

		try {

			json = new JSONObject(responseData);
			// Wrapping sets the base parser's required success flag to true; without it,
			// getBoolean would throw on this reply.
			JSONObject jo = new JSONObject();
			jo.put("success", true);
			jo.put("result", json);

			response = parseResponse(jo);

		} catch (JSONException e) {
			new StringBuilder("Exception [").append(e).append("]");
			// Any failure is logged, and decode returns null instead of throwing.
			DebugLog.logDecodeError();
		} catch (Exception e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.logDecodeError();
		}

		return response;
	}
}
