/*
 * Base for the app's JSON codecs: doParsing creates the subclass's response, stores the reply's
 * required "success" flag, then lets fillResponse copy the rest.
 */
package com.rendavan.iannotate.codec;

import com.rendavan.iannotate.dto.BaseResponse;
import com.dorvidex.android.library.whistle.codec.EncodingResult;
import com.dorvidex.android.library.whistle.codec.JSONCodec;
import com.dorvidex.android.library.whistle.model.Response;

import org.json.JSONObject;

public abstract class IannBaseCodec extends JSONCodec {

	private static final String SUCCESS = "success";

	@Override
	public EncodingResult doEncoding() throws Exception {
		// Requests without a body use this null; codecs that send JSON override it.
		return null;
	}

	@Override
	public Response doParsing(JSONObject jsonObj) throws Exception {

		BaseResponse response = getResponse();
		response.setLoaded(jsonObj.getBoolean(SUCCESS));
		fillResponse(jsonObj, response);
		return response;
	}

	public abstract void fillResponse(JSONObject jsonObj, BaseResponse response) throws Exception;

	public abstract BaseResponse getResponse();

}
