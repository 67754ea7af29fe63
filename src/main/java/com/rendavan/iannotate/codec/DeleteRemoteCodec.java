/*
 * Parses the reply to a remote deletion; nothing beyond the success flag the base class reads is
 * taken from it.
 */
package com.rendavan.iannotate.codec;

import com.rendavan.iannotate.dto.DeleteRemoteResponse;
import com.rendavan.iannotate.dto.BaseResponse;

import org.json.JSONObject;

public class DeleteRemoteCodec extends IannBaseCodec {

	@Override
	public void fillResponse(JSONObject jsonObj, BaseResponse response) throws Exception {

	}

	@Override
	public BaseResponse getResponse() {
		return new DeleteRemoteResponse(getRequest());
	}

}
