/*
 * Result handler for asynchronous requests run by RequestTask.
 */
package com.rendavan.bfserver;

public interface ResponseCallback {
	void onSuccess(Connection.Response response);

	void onFailure();
}
