/*
 * Backend response callback that does nothing on either success or failure. It only holds its
 * owner container.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Connection.Response;
import com.rendavan.bfserver.ResponseCallback;

final class IgnoringCallback implements ResponseCallback
	{
	IgnoringCallback(final DocumentAnnotations owner)
		{
		this.owner = owner;
		}
	
	final DocumentAnnotations owner;
	
	@Override
	public void onSuccess(final Response response)
		{
		}

	@Override
	public void onFailure()
		{
		}
	}
