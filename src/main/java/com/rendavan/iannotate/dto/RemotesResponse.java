package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.Request;

import java.util.ArrayList;

/**
 * A class to model response of the json api request {@link GetRemotesRequest}.
 */
public final class RemotesResponse extends BaseResponse {
	/**
	 * An arraylist that has the remotes of the response.
	 */
	public ArrayList remotes = new ArrayList();

	/**
	 * remotes starts as an empty list rather than null.
	 */
	public RemotesResponse(Request request) {
		super(request);
	}
}
