/*
 * Runs one request for Connection.executeAsync and reports through the optional callback:
 * onSuccess with the Response, which may be null, or onFailure on any exception, including one
 * thrown inside onSuccess.
 */
package com.rendavan.bfserver;

final class RequestTask implements Runnable {
	final Connection connection;
	final Connection.Request request;
	final ResponseCallback callback;
		
	RequestTask(Connection connection, Connection.Request request, ResponseCallback callback) {
		this.connection = connection;
		this.request = request;
		this.callback = callback;
	}
	
	@Override
	public final void run() {
		try {
			Connection.Response response = connection.execute(request);
			if (null != callback) {
				callback.onSuccess(response);
			}
		} catch (Exception e) {
			if (null != callback) {
				callback.onFailure();
			}
		}
	}
}
