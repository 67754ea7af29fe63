/*
 * Runs on a success posted by ResponseHandler. It builds SharePermissions from the response, the
 * container's document and the singleton's connection, so AppData must be initialized. It stores
 * the result on the container, then passes the same object to the callback, if any.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Connection.Response;

final class ResponseTask implements Runnable
	{
	ResponseTask(final ResponseHandler handler, final Response response)
		{
		this.handler = handler;
		this.response = response;
		}
	
	final ResponseHandler handler;
	final Response response;

	@Override
	public void run()
		{
		DocumentAnnotations container = this.handler.owner;
		final Response r = this.response;
		
		SharePermissions perm = new SharePermissions(container.document, AppData.getInstance().connection, r);
		container.setPermissions(perm);
		
		if(this.handler.callback != null)
			this.handler.callback.onSuccess(perm);
		}
	}
