/*
 * Response to a remote creation, tied to its Request, that carries the created Remote; the Remote
 * stays null until setRemote is called.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.Remote;
import com.dorvidex.android.library.whistle.model.Request;

public class CreateRemoteResponse extends BaseResponse {

	private Remote remote;

	public CreateRemoteResponse(Request request) {
		super(request);
	}

	/**
	 * @return the remote
	 */
	public Remote getRemote() {
		return remote;
	}

	/**
	 * @param remote
	 *            the remote to set
	 */
	public void setRemote(Remote remote) {
		this.remote = remote;
	}

}
