package com.dorvidex.android.library.whistle.model;

/**
 * Represents a service gateway access.
 * 
 */
public interface Request {

	/**
	 * Provides the name of the service to be accessed
	 * 
	 */
	public String getName();

	/**
	 * Provides an auto-generated id for tracking the request
	 * 
	 */
	public int getId();

	/**
	 * The extra information if needed to be carried across.
	 * 
	 */
	public Object getExtra();

}
