package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.Request;

/**
 * A base response class to abstract out status check in load
 * requests.
 */
public class BaseResponse extends com.dorvidex.android.library.whistle.model.BaseResponse {
	/**
	 * Whether the response is loaded or not.
	 */
	private boolean loaded;

	public BaseResponse(Request request) {
		super(request);
	}

	/**
	 * Sets to be loaded.
	 * 
	 * @param loaded
	 */
	public void setLoaded(boolean loaded) {
		// Starts false. Subclasses may override both accessors. PaymentResponse keeps the state in
		// paid, so this field stays false there.
		this.loaded = loaded;
	}

	/**
	 * Whether the response has been loaded properly or not.
	 * 
	 * @return the loaded
	 */
	public boolean isLoaded() {
		return loaded;
	}

}
