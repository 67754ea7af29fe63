/*
 * Decodes a reply where only the base parser's success flag matters, yielding an EmptyResponse
 * whose other fields stay untouched.
 */
package com.rendavan.iannotate.parser;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.EmptyResponse;

import org.json.JSONObject;

public final class NoopResponseHandler extends JsonResponseHandler {

	@Override
	public final void fillDto(JSONObject json, BaseResponse dto) {
		// do nothing.
	}

	@Override
	public final BaseResponse newDto() {
		return new EmptyResponse(request);
	}

}
