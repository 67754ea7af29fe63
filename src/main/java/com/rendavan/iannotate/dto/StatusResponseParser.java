/*
 * Builds a StatusResponse from a failed string transport result by reading the success flag and
 * message from its JSON body; a null or empty body, or a parse failure, still returns the response
 * with its fields at their defaults.
 */
package com.rendavan.iannotate.dto;

import android.text.TextUtils;

import com.rendavan.iannotate.util.DebugLog;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.model.FailureResponseMaker;
import com.dorvidex.android.library.whistle.transport.StringTransportResult;
import com.dorvidex.android.library.whistle.transport.TransportResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the json of api requests that send a simple status response
 * into a {@link StatusResponse}.
 */
public class StatusResponseParser implements FailureResponseMaker {
	private static final String TAG = StatusResponseParser.class.getSimpleName();

	@Override
	public final FailureResponse makeFailureResponse(Request request, TransportResult in) {
		StringTransportResult result = (StringTransportResult) in;
		StatusResponse response = new StatusResponse(request);
		if (result != null && !TextUtils.isEmpty(result.getResponse())) {
			try {
				JSONObject object = new JSONObject(result.getResponse());
				// getBoolean throws if success is missing or not a boolean, which skips the
				// message read; optString gives an empty string when message is absent.
				response.success = object.getBoolean("success");
				response.message = object.optString("message");
			} catch (JSONException e) {
				DebugLog.error();
			}
		}

		return response;
	}
}
