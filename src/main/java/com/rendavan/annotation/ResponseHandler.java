/*
 * Adapts a backend response callback to a share-permissions callback. A success is posted as a
 * ResponseTask that builds the permissions. A failure goes straight to the callback, without
 * posting, if one was given.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Connection.Response;

final class ResponseHandler implements com.rendavan.bfserver.ResponseCallback
	{
	ResponseHandler(final DocumentAnnotations owner, final ResponseCallback callback)
		{
		this.owner = owner;
		this.callback = callback;
		}
	
	final DocumentAnnotations owner;
	final ResponseCallback callback;
	
	@Override
	public void onSuccess(final Response response)
		{
		AppUtils.postRunnable(AppUtils.safeRunnable(new ResponseTask(this, response)));
		}

	@Override
	public void onFailure()
		{
		if(this.callback != null)
			this.callback.onFailure();
		}
	}
