package com.rendavan.annotation;

/**
 * onSuccess runs in a posted task after the permissions are stored; onFailure runs directly.
 */
public interface ResponseCallback
	{
	/**
	 * Called when share information is loaded.
	 */
	void onSuccess(final SharePermissions permissions);

	/**
	 * Called when the request fails.
	 */
	void onFailure();
	}
