/*
 * Parses the logout reply, which carries only the success flag read by the base class;
 * fillResponse adds nothing.
 */
package com.rendavan.iannotate.codec;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.LogoutResponse;

import org.json.JSONObject;

public class LogoutCodec extends IannBaseCodec {

	@Override
	public void fillResponse(JSONObject jsonObj, BaseResponse response) throws Exception {

	}

	@Override
	public BaseResponse getResponse() {
		return new LogoutResponse(getRequest());
	}

}
