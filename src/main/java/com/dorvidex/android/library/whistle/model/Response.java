package com.dorvidex.android.library.whistle.model;

/**
 * The Interface Response.
 */
public interface Response {

	/**
	 * Provides the name of the service gateway that the response pertains to
	 *
	 * @return the name
	 */
	public String getName();

	/**
	 * Provides the type of response.
	 *
	 * @return the response code
	 */
	public int getResponseCode();

	/**
	 * Provides the id of the request for which the response is associated with.
	 *
	 * @return the id
	 */
	public int getId();

	/**
	 * could be used for reporting
	 *
	 * @return the response message
	 */
	public String getResponseMessage();

	/**
	 * The extra information if needed.
	 *
	 * @return the extra
	 */
	public Object getExtra();
}
