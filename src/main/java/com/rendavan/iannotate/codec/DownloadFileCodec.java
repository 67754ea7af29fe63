/*
 * Reads a file's download URL from the server reply into a DownloadFileResponse.
 */
package com.rendavan.iannotate.codec;

import com.rendavan.iannotate.dto.DownloadFileResponse;
import com.rendavan.iannotate.dto.BaseResponse;

import org.json.JSONObject;

public class DownloadFileCodec extends IannBaseCodec {

	private static final String URL = "url";

	@Override
	public void fillResponse(JSONObject jsonObj, BaseResponse response) throws Exception {

		DownloadFileResponse downloadResponse = (DownloadFileResponse) response;

		// Without a url key the file URL stays unset, even when success was true.
		if (jsonObj != null && jsonObj.has(URL)) {
			downloadResponse.setFileUrl(jsonObj.getString(URL));
		}

	}

	@Override
	public BaseResponse getResponse() {
		return new DownloadFileResponse(getRequest());
	}

}
