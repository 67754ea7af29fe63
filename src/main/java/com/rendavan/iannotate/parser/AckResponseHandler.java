/*
 * Decodes a reply where only the base success flag matters, producing a PlainResponse and reading
 * no further fields.
 */
package com.rendavan.iannotate.parser;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.PlainResponse;

import org.json.JSONObject;

/**
 * The codec for an empty reply.
 * 
 */
public final class AckResponseHandler extends JsonResponseHandler {

	@Override
	public final void fillDto(JSONObject json, BaseResponse dto) {
		// do nothing.
	}

	@Override
	public final BaseResponse newDto() {
		return new PlainResponse(request);
	}
}
