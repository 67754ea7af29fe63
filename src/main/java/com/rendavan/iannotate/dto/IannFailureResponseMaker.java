/*
 * Builds the failure response for a request by reading a JSON body with success and message fields
 * into a StatusResponse. An empty body, a null result or JSON that cannot be parsed returns a
 * StatusResponse with those fields left unfilled.
 */
package com.rendavan.iannotate.dto;

import android.text.TextUtils;

import com.rendavan.iannotate.util.AppLog;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.FailureResponseMaker;
import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.transport.StringTransportResult;
import com.dorvidex.android.library.whistle.transport.TransportResult;

import org.json.JSONException;
import org.json.JSONObject;

public class IannFailureResponseMaker implements FailureResponseMaker {

	private static final String SUCCESS = "success";
	private static final String MESSAGE = "message";
	private static final String TAG = IannFailureResponseMaker.class
			.getSimpleName();

	@Override
	public FailureResponse makeFailureResponse(Request request,
			TransportResult transportResult) {
		// Assumes the transport produced a StringTransportResult; any other type fails this cast.
		StringTransportResult result = (StringTransportResult) transportResult;
		StatusResponse response = new StatusResponse(request);
		if (result != null && !TextUtils.isEmpty(result.getResponse())) {
			try {
				JSONObject jsonObj = new JSONObject(result.getResponse());
				// getBoolean throws when success is missing or not a boolean, so message is then
				// never read; optString gives an empty string when message is absent.
				response.success = jsonObj.getBoolean(SUCCESS);
				response.message = jsonObj.optString(MESSAGE);
			} catch (JSONException e) {
				AppLog.w(TAG, e);
			}
		}
		return response;
	}

}
