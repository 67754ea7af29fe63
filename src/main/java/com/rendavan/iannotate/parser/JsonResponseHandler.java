package com.rendavan.iannotate.parser;

import com.rendavan.iannotate.dto.BaseResponse;
import com.dorvidex.android.library.whistle.codec.AbstractCodec;
import com.dorvidex.android.library.whistle.codec.Payload;
import com.dorvidex.android.library.whistle.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the super class for all the response hanlder.
 * it handle the basic response JSON layout:
 * {
 * "success": true,
 * ...
 * }
 * other fields will be parsed by the subclass
 */
public abstract class JsonResponseHandler extends AbstractCodec {

	@Override
	public Payload encodeBody() throws JSONException {
		// No body by default; handlers that post JSON override this.
		return null;
	}

	@Override
	public final Response parseResponse(JSONObject json) throws JSONException {
		BaseResponse dto = newDto();

		// getBoolean throws when "success" is missing, so fillDto never runs for such replies.
		boolean isLoaded = json.getBoolean("success");
		dto.setLoaded(isLoaded);

		// Runs after the loaded flag is set, so fillDto can read or overwrite it.
		fillDto(json, dto);

		return dto;
	}

	public abstract void fillDto(JSONObject json, BaseResponse dto)
			throws JSONException;

	public abstract BaseResponse newDto();

}
