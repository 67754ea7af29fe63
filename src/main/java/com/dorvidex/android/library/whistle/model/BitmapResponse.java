package com.dorvidex.android.library.whistle.model;

import android.graphics.Bitmap;

/**
 * The Class BitmapResponse.
 *
 */
public class BitmapResponse extends BaseResponse {
	/**
	 * Null until setBitmap is called, so a response built from the request alone carries no image.
	 */
	private Bitmap bitmap;

	/**
	 * Instantiates a new bitmap response.
	 * 
	 * @param request
	 *            the request
	 */
	public BitmapResponse(Request request) {
		super(request);
	}

	/**
	 * Gets the bitmap.
	 * 
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Sets the bitmap.
	 * 
	 * @param bitmap
	 *            the new bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
