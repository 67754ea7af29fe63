/*
 * Response that carries the list of Remote objects fetched for its Request.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.Remote;
import com.dorvidex.android.library.whistle.model.Request;

import java.util.ArrayList;

public class GetRemoteResponse extends BaseResponse {

	/**
	 * Starts as an empty list, so getRemoteList returns null only after setRemoteList(null).
	 */
	private ArrayList<Remote> remoteList = new ArrayList<Remote>();

	public GetRemoteResponse(Request request) {
		super(request);
	}

	/**
	 * @return the remoteList
	 */
	public ArrayList<Remote> getRemoteList() {
		return remoteList;
	}

	/**
	 * @param remoteList
	 *            the remoteList to set
	 */
	public void setRemoteList(ArrayList<Remote> remoteList) {
		this.remoteList = remoteList;
	}

}
